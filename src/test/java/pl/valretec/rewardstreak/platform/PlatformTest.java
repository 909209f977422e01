/*
 * Checks version handling. ServerVersionDetector.parse takes the first dotted version out of free
 * text. Paper121PlatformModule accepts only 1.21.4 through 1.21.11. PlatformModuleLoader returns
 * the matching module or throws PlatformModuleException, whose message names the version and the
 * supported range.
 */
package pl.valretec.rewardstreak.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import pl.valretec.rewardstreak.config.ModuleSettings;
import pl.valretec.rewardstreak.platform.paper121.Paper121PlatformModule;

class PlatformTest {
    private final ServerVersionDetector detector = new ServerVersionDetector();

    @Test
    void detectorTakesTheFirstVersionInTheText() {
        // The full input text is kept as the fourth field.
        assertEquals(Optional.of(new ServerVersion(1, 21, 4, "1.21.4-R0.1-SNAPSHOT")), detector.parse("1.21.4-R0.1-SNAPSHOT"));
        // The version is found inside surrounding text, and a missing patch number becomes 0.
        assertEquals(Optional.of(new ServerVersion(1, 21, 0, "git (MC: 1.21)")), detector.parse("git (MC: 1.21)"));
        assertEquals(Optional.empty(), detector.parse("snapshot"));
        // Text with no version number gives empty instead of throwing.
        assertEquals(Optional.empty(), detector.parse(" "));
    }

    @Test
    void paper121ModuleCoversFourToElevenOnly() {
        Paper121PlatformModule module = new Paper121PlatformModule();
        // 1.21.3 falls just below the range and 1.21.12 just above it. UNKNOWN is never supported.
        assertEquals(List.of(false, true, true, false, false), List.of(
                module.supports(new ServerVersion(1, 21, 3, "")), module.supports(new ServerVersion(1, 21, 4, "")),
                module.supports(new ServerVersion(1, 21, 11, "")), module.supports(new ServerVersion(1, 21, 12, "")),
                module.supports(ServerVersion.UNKNOWN)));
    }

    @Test
    void loaderRefusesAnUnsupportedVersionByName() {
        PlatformModuleLoader loader = new PlatformModuleLoader(Logger.getAnonymousLogger());
        assertEquals("paper-1.21", loader.load(new ServerVersion(1, 21, 8, ""), ModuleSettings.local()).id());
        PlatformModuleException failure = assertThrows(PlatformModuleException.class,
                () -> loader.load(ServerVersion.UNKNOWN, ModuleSettings.local()));
        // UNKNOWN is shown as "unknown" in the message.
        assertEquals("Unsupported Minecraft/Paper version unknown. RewardStreak currently supports Paper 1.21.4-1.21.11.",
                failure.getMessage());
    }
}
