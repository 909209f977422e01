/*
 * Checks the plug-in's life cycle inside the StandIn harness. A normal start logs the detected
 * version, writes config.yml, messages.yml and player-data.db, and binds both commands. A 1.20.4
 * version or a database path that cannot be opened leaves the plug-in disabled with a SEVERE line.
 * Disabling hands the streak command back and writes cached data to SQLite. Most checks read all
 * captured output rather than what await returned.
 */
package pl.valretec.rewardstreak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.valretec.rewardstreak.command.AdminCommand;
import pl.valretec.rewardstreak.command.StreakCommand;

class StartAndStopTest {
    @TempDir
    Path root;
    StandIn server;

    @AfterEach
    void stop() {
        server.close();
    }

    @Test
    void startLogsTheProbeWritesTheFilesAndBindsTheCommands() throws Exception {
        server = new StandIn(root).start();
        // The version text comes from start's default argument.
        assertTrue(server.output().contains("[INFO] [RewardStreak] Running on StandIn 1.21.4-R0.1-SNAPSHOT"));
        assertTrue(Files.exists(server.dataFolder().resolve("config.yml")));
        assertTrue(Files.exists(server.dataFolder().resolve("messages.yml")));
        assertTrue(Files.exists(server.dataFolder().resolve("player-data.db")));
        PluginCommand streak = server.plugin().getCommand("streak");
        assertInstanceOf(StreakCommand.class, streak.getExecutor());
        // A single StreakCommand instance both executes and tab-completes.
        assertSame(streak.getExecutor(), streak.getTabCompleter());
        assertInstanceOf(AdminCommand.class, server.plugin().getCommand("rewardstreak").getExecutor());
    }

    @Test
    void anUnsupportedVersionLogsWhyAndDisablesThePlugin() throws Exception {
        // 1.20.4 is below the supported range of 1.21.4 to 1.21.11.
        server = new StandIn(root).start("1.20.4");
        assertTrue(server.output().contains("[SEVERE] [RewardStreak] RewardStreak startup failed: Unsupported Minecraft/Paper version 1.20.4."));
        assertFalse(server.plugin().isEnabled());
    }

    @Test
    void storageThatCannotInitialiseDisablesThePlugin() throws Exception {
        // The harness is built without starting, so the blocking folder exists before the plug-in
        // opens storage.
        server = new StandIn(root);
        // SQLite cannot open a folder that stands where its database file belongs.
        Files.createDirectories(server.dataFolder().resolve("player-data.db"));
        server.start();
        assertTrue(server.output().contains("[SEVERE] [RewardStreak] RewardStreak storage initialization failed."));
        assertFalse(server.plugin().isEnabled());
    }

    @Test
    void disableGivesCommandsBackUnregistersListenersAndWritesCachedData() throws Exception {
        server = new StandIn(root).start();
        server.run("join Steve", "wait 5", "as Steve streak claim");
        server.await("claimed the reward for day 1");
        // disablePlugin is run on the server's main thread through runOnMain.
        server.host().server().runOnMain(() -> server.host().server().getPluginManager().disablePlugin(server.plugin()));

        // A separate repository reads SQLite in the same data folder, which proves the claimed
        // streak of 1 was written during disable.
        assertEquals(1, server.stored("Steve").orElseThrow().currentStreak());
        // After disable the command's executor reverts to the plug-in itself and the tab completer
        // is cleared.
        assertSame(server.plugin(), server.plugin().getCommand("streak").getExecutor());
        assertEquals(null, server.plugin().getCommand("streak").getTabCompleter());
        server.run("join Alex");
        // The join listener is unregistered, so nothing is printed under "[Alex]".
        assertFalse(server.drain().contains("[Alex]"), "the join listener still answers");
        server.plugin().onDisable();
        // Calling onDisable again on an already disabled plug-in must log no SEVERE line.
        assertFalse(server.output().contains("SEVERE"));
    }
}
