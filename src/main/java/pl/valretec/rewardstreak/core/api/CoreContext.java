/*
 * Records everything a core registers at runtime so it can be undone later. Commands, listeners,
 * tasks and cleanup callbacks are added to lists as they are bound. cleanupRuntimeRegistrations
 * cancels the tasks, unregisters the listeners, restores the commands and runs the callbacks, in
 * that order, and then empties each list. A command binding remembers the executor and completer
 * it replaced, and puts them back only if nothing has rebound the command since.
 */
package pl.valretec.rewardstreak.core.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitTask;

import pl.valretec.rewardstreak.RewardStreakPlugin;

public final class CoreContext {

    private final RewardStreakPlugin plugin;
    private final List<Listener> listeners = new ArrayList<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final List<Runnable> cleanupCallbacks = new ArrayList<>();
    private final List<CommandBinding> commandBindings = new ArrayList<>();

    public CoreContext(RewardStreakPlugin plugin) {
        this.plugin = plugin;
    }

    public RewardStreakPlugin plugin() {
        return plugin;
    }

    public Path dataFolder() {
        return plugin.getDataFolder().toPath();
    }

    public void bindCommand(String name, CommandExecutor executor, TabCompleter completer) {
        // Throws NullPointerException when the command is not declared. The old handlers are
        // captured before being replaced so that they can be restored.
        PluginCommand command = Objects.requireNonNull(plugin.getCommand(name), name + " command missing from plugin.yml");
        commandBindings.add(new CommandBinding(
                command,
                command.getExecutor(),
                command.getTabCompleter(),
                executor,
                completer
        ));
        command.setExecutor(executor);
        command.setTabCompleter(completer);
    }

    public void registerListener(Listener listener) {
        plugin.getServer().getPluginManager().registerEvents(listener, plugin);
        listeners.add(listener);
    }

    public void trackTask(BukkitTask task) {
        tasks.add(task);
    }

    public void addCleanupCallback(Runnable cleanupCallback) {
        cleanupCallbacks.add(cleanupCallback);
    }

    /**
     * Each list is cleared after it is processed, so a later call handles only registrations made
     * since the previous one.
     */
    public void cleanupRuntimeRegistrations() {
        for (BukkitTask task : tasks) {
            task.cancel();
        }
        tasks.clear();

        for (Listener listener : listeners) {
            HandlerList.unregisterAll(listener);
        }
        listeners.clear();

        for (CommandBinding commandBinding : commandBindings) {
            commandBinding.restoreIfStillBound();
        }
        commandBindings.clear();

        for (Runnable cleanupCallback : cleanupCallbacks) {
            // A RuntimeException from one callback is swallowed so the remaining callbacks still
            // run.
            try {
                cleanupCallback.run();
            } catch (RuntimeException ignored) {
            }
        }
        cleanupCallbacks.clear();
    }

    private record CommandBinding(
            PluginCommand command,
            CommandExecutor previousExecutor,
            TabCompleter previousTabCompleter,
            CommandExecutor boundExecutor,
            TabCompleter boundTabCompleter
    ) {

        private void restoreIfStillBound() {
            // The checks compare by identity. If a newer binding replaced this executor or
            // completer, that newer handler is left in place.
            if (command.getExecutor() == boundExecutor) {
                command.setExecutor(previousExecutor);
            }
            if (command.getTabCompleter() == boundTabCompleter) {
                command.setTabCompleter(previousTabCompleter);
            }
        }
    }
}
