/*
 * Integration tests that start a StandIn server in a temporary folder, play claims through console
 * lines and check broadcasts, player messages, inventories and stored PlayerData. To reach later
 * days without waiting, claimAfter restarts the server with the stored last-claim time moved back
 * and the streak set, then joins and claims again. The cases cover repeated claims, streak
 * continuation, saves and resets, day and milestone bundles, inventory overflow, a fixed reset
 * time, join notices, status and both storage types.
 */
package pl.valretec.rewardstreak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import pl.valretec.rewardstreak.model.PlayerData;

import x._96a6b6.l95b235;

/** Claims, join notices, status and storage, driven through the stand-in server's console. */
class ClaimTest {
    /**
     * Milliseconds in an hour, matching the epoch-millis fields of PlayerData.
     */
    private static final long HOUR = 3_600_000L;

    @TempDir
    Path root;
    StandIn server;

    @AfterEach
    void stop() {
        server.close();
    }

    /** The stored data as if the last claim was that many hours earlier, at that streak. */
    private static PlayerData claimedEarlier(PlayerData data, long hours, int streak, String dayKey) {
        // best takes the higher of the old best and the forced streak, so old best 1 with streak 6
        // gives best 6. The claim time moves back by hours*HOUR: 30 hours is 108,000,000 ms.
        return new PlayerData(data.uuid(), data.nameLastKnown(), streak, Math.max(streak, data.bestStreak()),
                data.availableSaves(), data.lastClaimAtEpochMillis() - hours * HOUR, dayKey, data.totalClaims(),
                data.createdAtEpochMillis(), data.updatedAtEpochMillis(), data.lastJoinAtEpochMillis(),
                data.lastSaveConsumedAtEpochMillis());
    }

    private void claimAfter(long hours, int streakBefore) throws Exception {
        // The day key is kept as stored, so under the default rolling mode only the shifted claim
        // time decides the outcome.
        server.restartWith("Steve", data -> claimedEarlier(data, hours, streakBefore, data.lastSuccessfulClaimDayKey()));
        server.run("join Steve", "wait 5", "as Steve streak claim");
    }

    @Test
    void firstClaimPaysTheDayAndASecondClaimIsRefused() throws Exception {
        server = new StandIn(root).start();
        server.run("join Steve", "wait 5", "as Steve streak claim");
        server.await("[console] [Server] Steve claimed the reward for day 1");
        server.run("show Steve");
        String shown = server.await("level 1, experience 10");
        // Day 1 pays the default daily bundle: two named emeralds with lore, plus level 1,
        // experience 10.
        assertTrue(shown.contains("0: EMERALD x2 name=Daily emerald lore=[Streak day 1]"), shown);

        // A second claim right away gets the key 53 message and pays nothing, as the unchanged
        // inventory shows.
        server.run("as Steve streak claim");
        assertTrue(server.await(l95b235.get(53)).contains("[Steve] Missing message: " + l95b235.get(53)));
        server.run("show Steve");
        assertTrue(server.await("level 1, experience 10").contains("0: EMERALD x2 "));
        server.close();
        assertEquals(1, server.stored("Steve").orElseThrow().currentStreak());
        assertEquals(1, server.stored("Steve").orElseThrow().totalClaims());
    }

    @Test
    void laterClaimsContinueUseSavesOrReset() throws Exception {
        // reward-every-claims goes from 5 to 2, so the second claim earns a save.
        server = new StandIn(root).edit("config.yml", "reward-every-claims: 5", "reward-every-claims: 2").start();
        server.run("join Steve", "wait 5", "as Steve streak claim");
        server.await("day 1");

        // A claim 30 hours after one at streak 1 continues the streak to day 2 and, being the
        // second claim, earns the first save.
        claimAfter(30, 1);
        server.await("claimed the reward for day 2");
        assertTrue(server.await("You earned a save! Saves: 1").contains("[Steve]"));

        // At 50 hours the earned save covers the gap, so streak 3 goes on to day 4 and saves drop
        // to 0.
        claimAfter(50, 3);
        server.await("claimed the reward for day 4");
        server.await("1 save(s) kept your streak alive. Saves left: 0");

        // At 75 hours, with no saves left, the streak restarts at day 1 while best stays 4.
        claimAfter(75, 4);
        server.await("claimed the reward for day 1");
        server.await("You missed a day, so your streak started again.");
        server.close();
        PlayerData data = server.stored("Steve").orElseThrow();
        assertEquals(1, data.currentStreak());
        assertEquals(4, data.bestStreak());
        // Four claims with reward-every-claims 2 earned two saves, and one was spent, leaving 1.
        assertEquals(1, data.availableSaves(), "the fourth claim earns a save");
    }

    @Test
    void dayAndMilestoneBundlesArePaidOnTheirDay() throws Exception {
        server = new StandIn(root).start();
        server.run("join Steve", "wait 5", "as Steve streak claim");
        server.await("day 1");
        // From streak 2 this is the day-3 claim, whose own bundle of one golden apple is paid
        // instead of the default emeralds.
        claimAfter(30, 2);
        server.run("wait 10", "show Steve");
        String dayThree = server.await("level 2, experience 0");
        assertTrue(dayThree.contains("0: GOLDEN_APPLE x1 name=Day 3 apple\n[show"), "the day bundle replaces the default one");

        // From streak 6 the claim reaches day 7, a milestone. In BONUS mode the milestone's
        // diamonds come on top of the day's emeralds.
        claimAfter(30, 6);
        server.await("claimed the reward for day 7");
        server.await("reached a 7 day streak");
        server.await("Milestone reached: 7 days!");
        server.run("show Steve");
        String bonus = server.await("level 6,");
        assertTrue(bonus.contains("EMERALD x2") && bonus.contains("DIAMOND x3 name=Week reward model=7001"), bonus);

        // REPLACE mode pays only the milestone bundle, so the next day-7 claim brings diamonds and
        // no emeralds.
        server.edit("config.yml", "milestone-mode: BONUS", "milestone-mode: REPLACE");
        claimAfter(30, 6);
        server.await("reached a 7 day streak");
        server.run("show Steve");
        String replaced = server.await("level 5,");
        assertTrue(replaced.contains("DIAMOND x3") && !replaced.contains("EMERALD"), replaced);
    }

    @Test
    void overflowCancelRefusesAndDropDropsWhatDoesNotFit() throws Exception {
        server = new StandIn(root).edit("config.yml", "inventory-overflow: DROP", "inventory-overflow: CANCEL").start();
        server.run("join Steve", "wait 5");
        // 36 stacks of 64 barriers fill all 36 storage slots, so no reward item fits.
        server.player("Steve").getInventory().addItem(new ItemStack(Material.BARRIER, 36 * 64));
        server.run("as Steve streak claim");
        server.await("[Steve] Your inventory is full. Make room and claim again.");
        // Under CANCEL no claim broadcast appears, and the stored claim count stays 0.
        assertFalse(server.drain().contains("claimed the reward"));
        server.close();
        assertEquals(0, server.stored("Steve").orElseThrow().totalClaims());

        // The same folder restarts with DROP in place of CANCEL.
        server.edit("config.yml", "inventory-overflow: CANCEL", "inventory-overflow: DROP").start();
        server.run("join Steve", "wait 5");
        server.player("Steve").getInventory().addItem(new ItemStack(Material.BARRIER, 36 * 64));
        server.run("as Steve streak claim");
        // The emeralds that do not fit are dropped in the world instead of refusing the claim.
        server.await("[world drop] EMERALD x2");
    }

    @Test
    void fixedResetTimeAllowsOneClaimPerLogicalDay() throws Exception {
        // The reset moves to 06:00 Auckland time, so the logical day is the local date six hours
        // back; the test computes "today" the same way.
        server = new StandIn(root).edit("config.yml", "mode: ROLLING_24H", "mode: FIXED_RESET_TIME",
                "zone-id: UTC", "zone-id: Pacific/Auckland", "\"00:00\"", "\"06:00\"").start();
        server.run("join Steve", "wait 5", "as Steve streak claim");
        server.await("day 1");
        server.run("as Steve streak claim");
        server.await(l95b235.get(53));
        String today = ZonedDateTime.now(ZoneId.of("Pacific/Auckland")).minusHours(6).toLocalDate().toString();
        server.close();
        assertEquals(today, server.stored("Steve").orElseThrow().lastSuccessfulClaimDayKey());

        // The date 30 hours back (6 for the reset plus 24) is the previous logical day; the claim
        // time is not shifted at all.
        String yesterday = ZonedDateTime.now(ZoneId.of("Pacific/Auckland")).minusHours(30).toLocalDate().toString();
        server.restartWith("Steve", data -> claimedEarlier(data, 0, 1, yesterday));
        server.run("join Steve", "wait 5", "as Steve streak claim");
        // The older day key alone allows the claim and continues the streak to day 2.
        server.await("claimed the reward for day 2");
    }

    @Test
    void joinStoresTheJoinTimeAndSendsTheNotice() throws Exception {
        server = new StandIn(root).start();
        server.run("join Steve");
        // A plain join sends the notice to chat, action bar, title and sound.
        server.await("[Steve] Missing message: " + l95b235.get(47));
        server.await("[Steve action bar] Missing message: " + l95b235.get(47));
        server.await("[Steve title] Daily reward / Missing message: " + l95b235.get(47));
        server.await("[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP");
        server.run("as Steve streak claim");
        server.await("day 1");
        server.close();
        assertTrue(server.stored("Steve").orElseThrow().lastJoinAtEpochMillis() > 0);
        server.start().run("join Steve");
        // After the restart, the join notice reports the wait left from the claim just made.
        assertTrue(server.await("Next reward in 23h 59m").contains("[Steve] Next reward in 23h 59m"));

        server.close();
        // Auto-claim is turned on and chat notices off. The join itself then claims day 2, and no
        // action-bar notice is sent.
        server.edit("config.yml", "auto-claim-on-join: false", "auto-claim-on-join: true", "chat: true", "chat: false");
        server.restartWith("Steve", data -> claimedEarlier(data, 30, 1, data.lastSuccessfulClaimDayKey()));
        server.run("join Steve");
        server.await("claimed the reward for day 2");
        assertFalse(server.drain().contains("[Steve action bar]"), "the claim replaces the notice");
    }

    @Test
    void statusTellsStreakSavesNextClaimAndMilestone() throws Exception {
        server = new StandIn(root).start();
        // Saves are given before any claim, so status shows streak 0 with saves 2, next claim
        // "now" and 7 as the first milestone.
        server.run("join Steve", "wait 5", "rewardstreak give save Steve 2");
        server.await("Gave saves to Steve.");
        server.run("as Steve streak status");
        server.await("[Steve] Streak 0 (best 0), saves 2, next claim now, next milestone 7");
        server.run("as Steve streak claim", "wait 10", "as Steve streak status");
        server.await("[Steve] Streak 1 (best 1), saves 2, next claim 23h 59m");
        // From the console, status gets the players-only reply.
        server.run("streak status");
        server.await("[console] Only players can use this command.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"SQLITE", "YAML"})
    void dataSurvivesARestartInEitherStorage(String storage) throws Exception {
        server = new StandIn(root).edit("config.yml", "type: SQLITE", "type: " + storage).start();
        server.run("join Steve", "wait 5", "as Steve streak claim");
        server.await("day 1");
        server.close();
        // In YAML storage the record is a file named after the UUID, under the folder named by
        // l95b235.get(48) inside the data folder.
        Path yamlFile = server.dataFolder().resolve(l95b235.get(48)).resolve(new Player("Steve").getUniqueId() + ".yml");
        // For SQLITE the record is looked up through stored() instead.
        assertTrue(storage.equals("YAML") ? Files.exists(yamlFile) : server.stored("Steve").isPresent());
        server.start();
        server.run("join Steve", "wait 5", "as Steve streak status");
        // A restart on the same folder still reports streak 1 in either storage.
        server.await("[Steve] Streak 1 (best 1)");
    }
}
