// Stand-in for the Bukkit API's BukkitScheduler, driven by ticks: each call of tick() advances one
// tick and runs on the calling thread every task that is due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Runs the task at the next tick.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, 0);
    }

    /**
     * Runs the task after delay ticks, then every period ticks until it is cancelled.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /**
     * Cancels every task of the plugin, as a server does when it disables one.
     */
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(BukkitTask::cancel);
    }

    /**
     * Advances one tick and runs every task due at it, in the order they were scheduled. A task
     * that throws is logged to its plugin's log, and the others still run.
     */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        currentTick++;
        tasks.removeIf(task -> task.cancelled);
        for (BukkitTask task : tasks) {
            if (task.nextTick <= currentTick) {
                due.add(task);
            }
        }
        for (BukkitTask task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.period == 0) {
                task.cancel();
            } else {
                task.nextTick += task.period;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                task.owner.getLogger().log(Level.SEVERE, "A task of " + task.owner.getDescription().getName()
                        + " generated an exception", e);
            }
        }
    }
}
