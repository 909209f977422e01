package pl.valretec.rewardstreak;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.UnaryOperator;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.entity.Player;

import pl.valretec.rewardstreak.model.PlayerData;
import pl.valretec.rewardstreak.repository.SqlitePlayerDataRepository;
import standin.StandInServer;

/**
 * The stand-in server started in-process with the plug-in's classes in its plugins folder, driven
 * by console lines as its users drive it. Tests let a join's first load finish ("wait 5") before
 * the player acts, as a player's own pace does.
 */
public final class StandIn implements AutoCloseable {
    private final Path root;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer host;
    private int mark;

    StandIn(Path root) {
        this.root = root;
    }

    /** A plug-in instance that only knows its data folder, for the classes that need no server. */
    public static RewardStreakPlugin detachedPlugin(Path dataFolder) {
        RewardStreakPlugin plugin = new RewardStreakPlugin();
        plugin.init(null, new PluginMeta("RewardStreak", "1.0.0"), dataFolder.toFile());
        return plugin;
    }

    /** Writes plugins/RewardStreak/FILE from its current or bundled text with the replacements. */
    StandIn edit(String file, String... replacements) throws Exception {
        Path target = dataFolder().resolve(file);
        String text;
        try (InputStream bundled = getClass().getResourceAsStream("/" + file)) {
            text = Files.exists(target) ? Files.readString(target) : new String(bundled.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (int index = 0; index < replacements.length; index += 2) {
            assertTrue(text.contains(replacements[index]), replacements[index]);
            text = text.replace(replacements[index], replacements[index + 1]);
        }
        Files.createDirectories(target.getParent());
        Files.writeString(target, text);
        return this;
    }

    StandIn start() throws Exception {
        return start("1.21.4-R0.1-SNAPSHOT");
    }

    StandIn start(String bukkitVersion) throws Exception {
        host = new StandInServer(root.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8), bukkitVersion);
        host.load(new File("target/classes"));
        host.start();
        return this;
    }

    void run(String... lines) throws InterruptedException {
        for (String line : lines) {
            host.execute(line);
        }
    }

    /**
     * Lets ticks pass until a line not yet returned contains the text; returns the output up to
     * the end of that line.
     */
    String await(String text) throws InterruptedException {
        for (int tick = 0; tick < 200; tick++) {
            String fresh = output().substring(mark);
            int found = fresh.indexOf(text);
            if (found >= 0) {
                int end = fresh.indexOf('\n', found) + 1;
                mark += end;
                return fresh.substring(0, end);
            }
            run("wait 1");
        }
        return fail("No line with \"" + text + "\" in:\n" + output().substring(mark));
    }

    /** Lets 10 ticks pass and returns the output not yet returned. */
    String drain() throws InterruptedException {
        run("wait 10");
        String fresh = output().substring(mark);
        mark += fresh.length();
        return fresh;
    }

    String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    StandInServer host() {
        return host;
    }

    Player player(String name) {
        return host.server().getPlayerExact(name);
    }

    RewardStreakPlugin plugin() {
        return (RewardStreakPlugin) host.server().getPluginManager().getPlugin("RewardStreak");
    }

    Path dataFolder() {
        return root.resolve("plugins/RewardStreak");
    }

    /** The player's data as the plug-in stored it in SQLite. */
    Optional<PlayerData> stored(String name) {
        return new SqlitePlayerDataRepository(detachedPlugin(dataFolder())).findByUuid(new Player(name).getUniqueId());
    }

    /** Writes the player's data to SQLite behind the plug-in's back. */
    void store(PlayerData data) {
        new SqlitePlayerDataRepository(detachedPlugin(dataFolder())).save(data);
    }

    /** Stops the server, rewrites the player's stored data and starts the server again. */
    void restartWith(String name, UnaryOperator<PlayerData> change) throws Exception {
        host.stop();
        store(change.apply(stored(name).orElseThrow()));
        start();
    }

    @Override
    public void close() {
        if (host != null) {
            host.stop();
        }
    }
}
