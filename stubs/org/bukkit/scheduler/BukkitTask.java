// Stand-in for the Bukkit server API (see README), not the real server.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable task;
    final long period;
    long dueTick;
    private boolean cancelled;

    BukkitTask(Runnable task, long dueTick, long period) {
        this.task = task;
        this.dueTick = dueTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
