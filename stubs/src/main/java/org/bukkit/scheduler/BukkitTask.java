// Stand-in for Bukkit's BukkitTask: a scheduled task, due at a tick, repeating when it has a period.
package org.bukkit.scheduler;

public final class BukkitTask {
    final Runnable action;
    final long period;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Runnable action, long nextTick, long period) {
        this.action = action;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
