/*
 * Integration tests that start a StandIn server in a temporary folder and drive it with console
 * lines such as "join Steve", "as Steve ..." and "tab ...", then check the replies it reports.
 * They cover the /rewardstreak subcommands and their spellings, input and permission errors,
 * reload, PlaceholderAPI values, and binding the streak command through LocalRewardStreakCore.
 * Each test starts its own server, and stop() closes it afterwards.
 */
package pl.valretec.rewardstreak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandExecutor;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.valretec.rewardstreak.core.api.CoreContext;
import pl.valretec.rewardstreak.core.api.CoreDescriptor;
import pl.valretec.rewardstreak.core.api.CoreDisableReason;
import pl.valretec.rewardstreak.core.api.CoreSourceType;
import pl.valretec.rewardstreak.core.local.LocalRewardStreakCore;
import pl.valretec.rewardstreak.model.PlayerData;

import x._96a6b6.l95b235;

/** The admin command, the placeholders and the core API, through the stand-in server. */
class AdminTest {
    /**
     * JUnit gives each test a fresh folder, so no stored player data carries over between tests.
     */
    @TempDir
    Path root;
    /**
     * Assigned by each test before use; stop() expects it to be set.
     */
    StandIn server;

    /**
     * Runs after every test, including a failed one, so the next test never meets this server.
     */
    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Pairs one console line with the reply text the test waits for next.
     */
    private void expect(String line, String reply) throws InterruptedException {
        server.run(line);
        server.await(reply);
    }

    @Test
    void adminEditsPlayersFromTheConsoleAndAnOp() throws Exception {
        server = new StandIn(root).start();
        // Steve is made op so that later lines can run admin commands as him as well as from the
        // console.
        server.run("join Steve", "join Alex", "op Steve", "wait 5");
        expect("rewardstreak give save Steve 2", "[console] Gave saves to Steve.");
        expect("rewardstreak setstreak Steve 9", "[console] Set the streak of Steve.");
        expect("as Steve rewardstreak setstreak Steve 4", "[Steve] Set the streak of Steve.");
        // Debug shows the streak 4 just set and the 2 saves given. best stays 9 from the earlier
        // setstreak, so lowering the streak does not lower best.
        expect("rewardstreak debug Steve", "[console] Steve (" + server.player("Steve").getUniqueId()
                + "): current 4, best 9, saves 2, claims 0, last day ");
        // Subcommands ignore case and hyphens: "Reset-Saves" and "resetsaves" give the same reply.
        expect("rewardstreak Reset-Saves Steve", "[console] Reset the saves of Steve.");
        expect("rewardstreak resetsaves Alex", "[console] Reset the saves of Alex.");
        // force-reward, force and forcereward all force a claim. Steve's pays day 4 because his
        // streak was set to 4; Alex's first pays day 1.
        expect("rewardstreak force-reward Steve", "[console] [Server] Steve claimed the reward for day 4");
        expect("rewardstreak force Alex", "[console] [Server] Alex claimed the reward for day 1");
        // Alex's second forced claim still pays, as the inventory check below shows, but the
        // expected reply is the missing-message text for key 57, not the claim broadcast.
        expect("rewardstreak forcereward Alex", "[console] Missing message: " + l95b235.get(57));
        server.run("show Alex");
        // Two paid day-1 bundles of EMERALD x2 and 10 experience each add up to EMERALD x4 and
        // level 2, experience 20.
        assertTrue(server.await("level 2, experience 20").contains("0: EMERALD x4 "));
        // Saves went from 2 to 0 through resetsaves, and the forced claim left current 4, best 9
        // and claims 0 unchanged.
        expect("rewardstreak debug Steve", "current 4, best 9, saves 0, claims 0");
        expect("rewardstreak reset-player Steve", "[console] Deleted the data of Steve.");
        // reset-player removes the stored record altogether instead of zeroing it.
        assertEquals(false, server.stored("Steve").isPresent());
        // After the deletion, give and setstreak build a fresh record, so best starts at the new
        // streak 4 instead of an old value.
        server.run("rewardstreak resetplayer Alex", "rewardstreak give save Alex 2", "rewardstreak setstreak Alex 4");
        server.await("[console] Deleted the data of Alex.");
        server.await("Set the streak of Alex.");
        expect("rewardstreak debug Alex", "current 4, best 4, saves 2");
    }

    @Test
    void adminAnswersBadInputUnknownPlayersAndNonOps() throws Exception {
        server = new StandIn(root).start();
        server.run("join Alex");
        // A bare /rewardstreak gets the missing-message text for key 0 instead of the usage line
        // that unknown subcommands get.
        expect("rewardstreak", "[console] Missing message: " + l95b235.get(0));
        expect("rewardstreak bogus", "[console] Usage: /rewardstreak <reload|give save|");
        // A non-numeric amount and a give without "save" both get the give usage.
        expect("rewardstreak give save Alex x", "[console] Usage: /rewardstreak give save <player> <amount>");
        expect("rewardstreak give Alex", "[console] Usage: /rewardstreak give save <player> <amount>");
        expect("rewardstreak setstreak Alex many", "[console] Usage: /rewardstreak setstreak <player> <streak>");
        expect("rewardstreak setstreak", "[console] Usage: /rewardstreak setstreak <player> <streak>");
        expect("rewardstreak resetsaves", "[console] Usage: /rewardstreak resetsaves <player>");
        expect("rewardstreak resetplayer", "[console] Usage: /rewardstreak resetplayer <player>");
        expect("rewardstreak debug", "[console] Usage: /rewardstreak debug <player>");
        expect("rewardstreak forcereward", "[console] Usage: /rewardstreak forcereward <player>");
        expect("rewardstreak debug Nobody", "[console] Missing message: " + l95b235.get(8));
        // Alex is not op, so running reload as him gets the message for key 9.
        expect("as Alex rewardstreak reload", "[Alex] Missing message: " + l95b235.get(9));

        // Tab replies come back joined by ", "; both spellings of each reset subcommand are
        // expected.
        expect("tab console rewardstreak re", "[tab] resetsaves, reset-saves, resetplayer, reset-player");
        expect("tab console rewardstreak debug ", "[tab] Alex");
        // With "1" typed, the amount suggestions starting with it are 1 and 14.
        expect("tab console rewardstreak give save Alex 1", "[tab] 1, 14");
        // The trailing space makes the typed argument empty, so every streak suggestion is listed.
        expect("tab console rewardstreak setstreak Alex ", "[tab] 0, 1, 3, 7, 14, 30");
        // The order follows StreakCommand's candidate list; after "top c" only "current" is left.
        expect("tab Alex streak ", "[tab] claim, top, status");
        expect("tab Alex streak top c", "[tab] current");
    }

    @Test
    void reloadAppliesEditedMessagesRewardsAndMenuAtOnce() throws Exception {
        server = new StandIn(root).start();
        server.run("join Steve", "wait 5");
        // Each pair replaces the first text with the second in the file on disk while the server
        // runs, so only reload can apply it.
        server.edit("messages.yml", "RewardStreak reloaded.", "Fresh settings.");
        // The edits raise the daily emerald amount from 2 to 5, change the menu title and turn the
        // animation off.
        server.edit("config.yml", "amount: 2", "amount: 5", "Daily rewards - day", "Rewards, day",
                "enabled: true\n    style", "enabled: false\n    style");
        expect("rewardstreak reload", "[console] Fresh settings.");
        // The claim paying EMERALD x5 and the reopened menu showing the new title prove that
        // reload rebuilt both the reward catalog and the menu settings.
        server.run("as Steve streak claim", "wait 5", "as Steve streak", "wait 5", "show Steve");
        String shown = server.await("[show Steve] level");
        assertTrue(shown.contains("open: Rewards, day 1 (45 slots)") && shown.contains("0: EMERALD x5"), shown);
    }

    @Test
    void placeholdersServeCachedDataAndDefaultsBeforeIt() throws Exception {
        server = new StandIn(root).start();
        // %rewardstreak_other% is not a known placeholder and is expected to expand to nothing
        // between the brackets.
        String all = "%rewardstreak_current% %rewardstreak_best% %rewardstreak_saves% %rewardstreak_can_claim% "
                + "%rewardstreak_next_claim% %rewardstreak_next_milestone% [%rewardstreak_other%]";
        // Ghost never joined, so every value is a default: zeros, can_claim true, next claim "now"
        // and next milestone "-".
        assertEquals("0 0 0 true now - []", PlaceholderAPI.setPlaceholders(new Player("Ghost"), all));
        server.run("join Steve", "wait 5", "as Steve streak claim");
        server.await("day 1");
        server.run("papi Steve " + all);
        // After one claim: streak 1, best 1, no saves, can_claim false, about 24 hours to wait and
        // 7 as the next milestone. The seconds vary, so the pattern accepts any digits.
        assertTrue(server.await("[papi]").matches("(?s).*\\[papi] 1 1 0 false 23h 59m \\d+s 7 \\[]\n"));
    }

    @Test
    void localCoreRunsThePluginThroughItsOwnContext() throws Exception {
        server = new StandIn(root).start();
        LocalRewardStreakCore core = new LocalRewardStreakCore();
        assertEquals(new CoreDescriptor("rewardstreak-runtime", "1.0.0", 1, 0, CoreSourceType.BUNDLED), core.descriptor());
        // The executor registered at start is kept so the test can show that enable() replaces it.
        CommandExecutor ownStreak = server.plugin().getCommand("streak").getExecutor();
        server.host().server().runOnMain(() -> core.enable(new CoreContext(server.plugin())));
        CommandExecutor coreStreak = server.plugin().getCommand("streak").getExecutor();
        assertNotSame(ownStreak, coreStreak);

        server.run("join Steve", "wait 5", "as Steve streak claim");
        server.await("day 1");
        PlayerData claimed = server.stored("Steve").orElseThrow();
        // The stored streak is raised to 99 while the core runs. After prepareForHotSwap it reads
        // 1 again, the value the core held.
        server.store(claimed.withAdminValues(99, 99, 0, Instant.now()));
        core.prepareForHotSwap();
        assertEquals(1, server.stored("Steve").orElseThrow().currentStreak());

        LocalRewardStreakCore newer = new LocalRewardStreakCore();
        server.host().server().runOnMain(() -> newer.enable(new CoreContext(server.plugin())));
        CommandExecutor newerStreak = server.plugin().getCommand("streak").getExecutor();
        // Disabling the older core while a newer one is bound leaves the newer executor in place.
        server.host().server().runOnMain(() -> core.disable(CoreDisableReason.HOT_SWAP));
        assertSame(newerStreak, server.plugin().getCommand("streak").getExecutor(), "a newer binding stays");
        // Disabling the newer core hands the command back to the first core's executor, not to the
        // plugin's own.
        server.host().server().runOnMain(() -> newer.disable(CoreDisableReason.HOT_SWAP));
        assertSame(coreStreak, server.plugin().getCommand("streak").getExecutor());
    }
}
