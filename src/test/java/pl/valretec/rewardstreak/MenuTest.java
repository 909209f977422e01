/*
 * Drives the plug-in's inventory menus end to end through the StandIn harness. Each test starts a
 * server, sometimes with an edited config.yml, then sends console lines such as join, wait, as,
 * click and show and checks the printed text. BUTTONS is the settled 45-slot streak menu that
 * several show dumps are compared with. show and await both move a read mark forward over the
 * output, so each awaited line must appear after the last one consumed. A line that has already
 * scrolled past makes await fail after 200 ticks.
 */
package pl.valretec.rewardstreak;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import x._96a6b6.l95b235;

/** The streak menu and the leaderboard menu, driven through the stand-in server's console. */
class MenuTest {
    /**
     * The five button slots as a fresh player sees them, with streak, best and saves all zero.
     * Tests append "[show Steve] inventory:" right after this block to prove that no other menu
     * slot is listed.
     */
    private static final String BUTTONS = """
              11: NETHER_STAR x1 name=Current streak: 0 lore=[Best: 0, Next milestone: day 7]
              13: CHEST x1 name=Claim your reward lore=[Ready to claim, Next claim: now] model=1001
              15: TOTEM_OF_UNDYING x1 name=Saves: 0 lore=[A save covers one missed day.]
              30: GOLD_INGOT x1 name=Leaderboard
              34: BARRIER x1 name=Close
            """;

    /**
     * JUnit gives each test its own folder, so config edits and player-data.db never carry over
     * between tests.
     */
    @TempDir
    Path root;
    /**
     * Assigned inside each test, because config edits have to be written before start.
     */
    StandIn server;

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Asks for the named player's open view and inventory, then waits for the level line that
     * follows them. The returned text holds everything unread since the last await, including
     * earlier sound lines.
     */
    private String show(String name) throws InterruptedException {
        server.run("show " + name);
        return server.await("[show " + name + "] level");
    }

    @Test
    void streakMenuFillsOverTheTicksBehindAClickLock() throws Exception {
        // Adds a CLAIM button at slot 45, one past the last index of a 45-slot menu. The final
        // BUTTONS comparison shows that it is never placed. edit fails the test if "  buttons:\n"
        // is absent.
        server = new StandIn(root).edit("config.yml", "  buttons:\n", "  buttons:\n    outside:\n      slot: 45\n"
                + "      material: DIAMOND\n      name: outside\n      action: CLAIM\n").start();
        server.run("join Steve", "wait 5", "as Steve streak");
        // The chime shows the opening animation is running. Awaiting it moves the read mark past
        // it.
        server.await("[Steve sound] BLOCK_NOTE_BLOCK_CHIME 0.45 1.25");
        // Four ticks later the animation is still under way, so slot 34 is clicked while it is
        // still locked.
        server.run("wait 4", "click Steve 34");
        String midway = show("Steve");
        // Glass panes labelled with the text from l95b235.get(42) and "Reward energy" still fill
        // the menu.
        assertTrue(midway.contains("STAINED_GLASS_PANE x1 name=" + l95b235.get(42) + " lore=[Reward energy]"), midway);
        assertFalse(midway.contains("34: BARRIER"), midway);
        // The menu is still open, which proves the click on unrevealed slot 34 was ignored.
        assertTrue(midway.contains("open: Daily rewards - day 0 (45 slots)"), "the locked close button did nothing");

        // Awaits run in order, so the click sound must come before the level-up sound that ends
        // the animation.
        server.await("[Steve sound] UI_BUTTON_CLICK 0.22 1.65");
        server.await("[Steve sound] ENTITY_PLAYER_LEVELUP 0.35 1.2");
        String done = show("Steve");
        // After the animation, exactly the buttons remain: no pane is left behind and there is no
        // slot-45 button.
        assertTrue(done.contains("(45 slots)\n" + BUTTONS + "[show Steve] inventory:"), done);
    }

    @Test
    void rainbowCascadeEndsWithOnlyTheButtonsAndClosingStopsIt() throws Exception {
        // edit asserts that PREMIUM_SWEEP appears in the bundled config before switching the
        // style.
        server = new StandIn(root).edit("config.yml", "PREMIUM_SWEEP", "RAINBOW_CASCADE").start();
        server.run("join Steve", "wait 5", "as Steve streak");
        server.await("[Steve sound] ENTITY_PLAYER_LEVELUP 0.35 1.2");
        // The cascade settles into the same layout as the sweep.
        assertTrue(show("Steve").contains("(45 slots)\n" + BUTTONS + "[show Steve] inventory:"));

        server.run("as Steve streak", "wait 5", "close Steve");
        // drain lets 10 ticks pass. No level-up sound in that window means closing the menu
        // stopped the second cascade.
        assertFalse(server.drain().contains("ENTITY_PLAYER_LEVELUP"));
    }

    @Test
    void menuClicksRunTheirActionsAndNeverMoveItems() throws Exception {
        // The match includes "style" so that only the animation's enabled flag is turned off.
        server = new StandIn(root).edit("config.yml", "    enabled: true\n    style", "    enabled: false\n    style").start();
        server.run("join Steve", "wait 5", "as Steve streak");
        String opened = show("Steve");
        assertTrue(opened.contains("(45 slots)\n" + BUTTONS), opened);
        // No await has run yet, so opened holds all output since start. It shows the menu opened
        // with no chime.
        assertFalse(opened.contains("BLOCK_NOTE_BLOCK_CHIME"));

        // Slot 11 is the streak display and slot 0 is empty, so neither click should produce
        // anything.
        server.run("click Steve 11", "click Steve 0");
        // Sound lines use "[Steve sound]", which does not contain "[Steve]", so only messages to
        // Steve would match here.
        assertFalse(server.drain().contains("[Steve]"));
        Player steve = server.player("Steve");
        InventoryDragEvent drag = new InventoryDragEvent(steve.getOpenInventory(), steve);
        // The drag is raised directly through the plugin manager. The menu listener has to cancel
        // it so items stay put.
        server.host().server().getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());

        server.run("click Steve 13");
        server.await("claimed the reward for day 1");
        String afterClaim = show("Steve");
        // The claim button stays at 13, and Steve now has two emeralds in inventory slot 0.
        assertTrue(afterClaim.contains("13: CHEST") && afterClaim.contains("inventory:\n  0: EMERALD x2 "), afterClaim);

        server.run("click Steve 30");
        server.run("wait 5");
        assertTrue(show("Steve").contains("open: Top streaks (54 slots)"));
        // In the leaderboard, slot 49 returns to the streak menu and slot 34 there closes it. A
        // "Crafting" view means Steve is back in his own inventory.
        server.run("click Steve 49", "wait 5", "click Steve 34");
        assertTrue(show("Steve").contains("open: Crafting"));
    }

    @Test
    void leaderboardRanksHeadsSwitchesSortAndCachesUntilReload() throws Exception {
        server = new StandIn(root).start();
        server.run("join Steve", "join Alex", "wait 5", "rewardstreak setstreak Steve 8", "rewardstreak setstreak Alex 5");
        // Waiting for Alex's confirmation makes sure both earlier setstreak commands have
        // finished.
        server.await("Set the streak of Alex.");
        // Steve's current streak drops to 2 while his best stays 8, so the two sort orders rank
        // the players differently.
        server.run("rewardstreak setstreak Steve 2");
        server.await("Set the streak of Steve.");

        server.run("as Steve streak top", "wait 5");
        String best = show("Steve");
        // The top row starts with a purple pane and then a magenta pane, both with a blank name.
        assertTrue(best.contains("open: Top streaks (54 slots)\n  0: PURPLE_STAINED_GLASS_PANE x1 name= \n"
                + "  1: MAGENTA_STAINED_GLASS_PANE"), best);
        assertTrue(best.contains("3: DIAMOND x1 name=Sort by best streak"), best);
        // By best streak, Steve (8) is first at slot 13 and Alex (5) is second at 21.
        assertTrue(best.contains("13: PLAYER_HEAD x1 name=Missing message: " + l95b235.get(44)
                + " lore=[Current streak: 2, Best streak: 8, Saves: 0, Score: 8 (best streak)]"), best);
        assertTrue(best.contains("21: PLAYER_HEAD x1 name=Missing message: " + l95b235.get(44)
                + " lore=[Current streak: 5, Best streak: 5, Saves: 0, Score: 5 (best streak)]"), best);

        // Slot 5 switches the sort to the current streak.
        server.run("click Steve 5", "wait 5");
        String current = show("Steve");
        // Alex's current streak of 5 now beats Steve's 2, so Alex moves to slot 13. The score
        // label is the text from l95b235.get(46).
        assertTrue(current.contains("13: PLAYER_HEAD x1 name=Missing message: " + l95b235.get(44)
                + " lore=[Current streak: 5, Best streak: 5, Saves: 0, Score: 5 (" + l95b235.get(46) + ")]"), current);

        server.run("click Steve 49", "wait 5");
        assertTrue(show("Steve").contains("(45 slots)\n  11: NETHER_STAR x1 name=Current streak: 2"));
        // "top current" opens directly in current-streak order, and slot 53 closes the
        // leaderboard.
        server.run("as Steve streak top current", "wait 5", "click Steve 53");
        assertTrue(show("Steve").contains("open: Crafting"));

        server.run("rewardstreak resetplayer Steve", "rewardstreak resetplayer Alex");
        server.await("Deleted the data of Alex.");
        server.run("as Steve streak top current", "wait 5");
        // Both players are deleted, but the board still shows a head because the ranking is served
        // from cache.
        assertTrue(show("Steve").contains("13: PLAYER_HEAD"), "cached for cache-seconds");
        server.run("rewardstreak reload", "as Steve streak top current", "wait 5");
        // reload drops the cache, and the now-empty board shows a campfire at slot 22.
        assertTrue(show("Steve").contains("22: CAMPFIRE x1 name=No streaks yet lore=[Claim a reward to appear here]"));
    }
}
