/*
 * Checks AdminCommandSyntax's static helpers. canonical removes hyphens and lower-cases subcommand
 * names, maps "force" to forcereward, passes unknown words through lower-cased and turns null into
 * an empty string. nonNegativeInt clamps negative numbers to zero and returns empty for text that
 * is not a number.
 */
package pl.valretec.rewardstreak.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.OptionalInt;

import org.junit.jupiter.api.Test;

class AdminCommandSyntaxTest {

    @Test
    void spellingsFoldToOneLowerCaseRoot() {
        assertEquals(List.of("resetsaves", "resetplayer", "forcereward", "forcereward", "setstreak", "reload", "bogus", ""),
                List.of(AdminCommandSyntax.canonical("Reset-Saves"), AdminCommandSyntax.canonical("reset-player"),
                        AdminCommandSyntax.canonical("FORCE-REWARD"), AdminCommandSyntax.canonical("force"),
                        AdminCommandSyntax.canonical("SetStreak"), AdminCommandSyntax.canonical("Reload"),
                        AdminCommandSyntax.canonical("Bogus"), AdminCommandSyntax.canonical(null)));
    }

    @Test
    void amountsAreNonNegativeIntsOrEmpty() {
        assertEquals(OptionalInt.of(12), AdminCommandSyntax.nonNegativeInt("12"));
        assertEquals(OptionalInt.of(0), AdminCommandSyntax.nonNegativeInt("-3"));
        assertEquals(OptionalInt.empty(), AdminCommandSyntax.nonNegativeInt("x"));
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it is rejected rather than
        // clamped.
        assertEquals(OptionalInt.empty(), AdminCommandSyntax.nonNegativeInt("99999999999"));
    }
}
