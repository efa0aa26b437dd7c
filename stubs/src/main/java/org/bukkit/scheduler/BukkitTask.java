// Stand-in for the Bukkit API's BukkitTask: a task the stand-in scheduler runs at its tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    final Plugin owner;
    final Runnable runnable;
    /**
     * Ticks between runs, or 0 for a task that runs once.
     */
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long nextTick, long period) {
        this.owner = owner;
        this.runnable = runnable;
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
