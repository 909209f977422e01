package pl.valretec.rewardstreak.util;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class SchedulerUtil {
    private SchedulerUtil() {
    }

    /**
     * Runs the task at once when called on the main thread, otherwise on the main thread's next
     * tick.
     */
    public static void runSync(JavaPlugin plugin, Runnable task) {
        if (Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }
}
