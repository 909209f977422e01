// Stand-in for Bukkit's BukkitScheduler: tasks run on the main thread, each tick running those that
// are due. A delay below one tick means the next tick.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    private BukkitTask schedule(Runnable action, long delay, long period) {
        BukkitTask task = new BukkitTask(action, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Called by the server's main thread once a tick; a task that throws is logged. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : tasks) {
            if (!task.isCancelled() && task.nextTick <= currentTick) {
                try {
                    task.action.run();
                } catch (RuntimeException failure) {
                    Bukkit.getServer().log(Level.WARNING, "A task generated an exception: " + failure);
                }
                task.nextTick += Math.max(1, task.period);
                if (task.period <= 0) {
                    task.cancel();
                }
            }
            if (task.isCancelled()) {
                tasks.remove(task);
            }
        }
    }
}
