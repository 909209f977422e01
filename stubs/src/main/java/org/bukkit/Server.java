// Stand-in for Paper's org.bukkit.Server: the state of the stand-in host (version, players,
// operators, plug-in commands, the world) and its main thread, which runs the scheduler at 20
// ticks a second and every console line.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private final PrintStream out;
    private final String bukkitVersion;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final CommandSender console = new CommandSender("console");
    private final World world = new World();
    private final ScheduledExecutorService mainThread;
    private volatile Thread primaryThread;
    private long ticks;

    public Server(PrintStream out, String bukkitVersion) {
        this.out = out;
        this.bukkitVersion = bukkitVersion;
        mainThread = Executors.newSingleThreadScheduledExecutor(runnable -> {
            primaryThread = new Thread(runnable, "Server thread");
            primaryThread.setDaemon(true);
            return primaryThread;
        });
        mainThread.scheduleAtFixedRate(this::tick, 50, 50, TimeUnit.MILLISECONDS);
        Bukkit.setServer(this);
    }

    /**
     * This stub always returns the fixed name "StandIn", whereas a Paper server reports the name
     * of its own implementation.
     */
    public String getName() {
        return "StandIn";
    }

    public String getVersion() {
        return bukkitVersion + " (stand-in)";
    }

    public String getBukkitVersion() {
        return bukkitVersion;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public boolean isOp(String name) {
        return operators.contains(name.toLowerCase(Locale.ROOT));
    }

    public void op(String name) {
        operators.add(name.toLowerCase(Locale.ROOT));
        log(Level.INFO, "Made " + name + " a server operator");
    }

    /** A player joins with the offline-mode UUID of the name, so a returning name keeps its UUID. */
    public Player join(String name) {
        Player player = new Player(name);
        players.put(name.toLowerCase(Locale.ROOT), player);
        log(Level.INFO, name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player != null) {
            player.closeInventory();
            players.remove(name.toLowerCase(Locale.ROOT));
            log(Level.INFO, name + " left the game");
        }
    }

    public void addCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs a plug-in command or the built-in say; false for any other command, as Bukkit does
     * for an unknown one.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (words[0].equalsIgnoreCase("say")) {
            Component message = Component.text("[" + (sender instanceof Player ? sender.getName() : "Server") + "] "
                    + String.join(" ", args));
            console.sendMessage(message);
            players.values().forEach(player -> player.sendMessage(message));
            return true;
        }
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            return false;
        }
        // The executor's boolean result is dropped and no command permission is tested. In Bukkit,
        // a false result sends the command's usage text, and a sender without the command's
        // permission is refused before the executor runs.
        command.getExecutor().onCommand(sender, command, words[0], args);
        return true;
    }

    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    public void log(Level level, String message) {
        print("[" + level + "] " + message);
    }

    /** Runs the action on the main thread and waits for it; a failure is logged, not thrown. */
    public void runOnMain(Runnable action) {
        try {
            mainThread.submit(action).get();
        } catch (ExecutionException failure) {
            log(Level.SEVERE, "Error on the main thread: " + failure.getCause());
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** Blocks the caller until the main thread has run that many more ticks. */
    public synchronized void waitTicks(long count) throws InterruptedException {
        long target = ticks + count;
        while (ticks < target) {
            wait();
        }
    }

    private void tick() {
        scheduler.tick();
        synchronized (this) {
            ticks++;
            notifyAll();
        }
    }

    /** Disables the plug-ins in reverse order on the main thread, then ends the main thread. */
    public void shutdown() {
        log(Level.INFO, "Stopping the server");
        List<JavaPlugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        runOnMain(() -> plugins.forEach(pluginManager::disablePlugin));
        mainThread.shutdownNow();
    }
}
