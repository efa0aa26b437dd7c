/*
 * Runs one repeating scheduler task per enabled ore that triggers generation at its configured
 * interval, and records the wall-clock time each ore is next due for the stats display.
 * renewalTasks and nextRenewalTimes are keyed by ore type, filled together in scheduleRenewal and
 * emptied together in shutdown. Manual renewals use the same renewOre path but leave the timers
 * untouched.
 */
package com.bravinix.resourcerenew.ore;

import com.bravinix.resourcerenew.ResourceRenewPlugin;
import com.bravinix.resourcerenew.config.OreConfig;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manager for ore renewal timers and scheduling
 * Handles the timing and coordination of ore regeneration cycles
 */
public class OreRenewalManager {

    private final ResourceRenewPlugin plugin;
    private final OreGenerator oreGenerator;
    private final Map<OreType, BukkitTask> renewalTasks = new HashMap<>();
    /**
     * Read by the command through getFormattedNextRenewal.
     */
    @Getter
    private final Map<OreType, Instant> nextRenewalTimes = new HashMap<>();

    public OreRenewalManager(ResourceRenewPlugin plugin) {
        this.plugin = plugin;
        this.oreGenerator = new OreGenerator(plugin);
    }

    /**
     * Start renewal timers for all enabled ores
     */
    public void startRenewalTimers() {
        for (OreConfig oreConfig : plugin.getConfigManager().getEnabledOreConfigs()) {
            scheduleRenewal(oreConfig);
        }
    }

    /**
     * Schedule renewal for a specific ore type
     */
    private void scheduleRenewal(OreConfig oreConfig) {
        // With the default 168 hours this is 168 × 3600 × 20 = 12,096,000 ticks, used both as the
        // first delay and as the period.
        long renewTicks = oreConfig.getRenewTicks();
        // The countdown uses wall-clock time while the task counts server ticks, so they agree
        // only while the server runs at 20 ticks per second.
        Instant nextRenewal = Instant.now().plusMillis(oreConfig.getRenewMillis());

        nextRenewalTimes.put(oreConfig.oreType(), nextRenewal);

        BukkitTask task = Bukkit.getScheduler().runTaskTimer(
                plugin,
                () -> {
                    if (plugin.getConfigManager().isDebug()) {
                        plugin.getLogger().info("Triggering automatic renewal for " + oreConfig.oreType());
                    }
                    // generateOre only queues work, so the new due time below is stamped within
                    // this same tick.
                    renewOre(oreConfig.oreType());
                    // Update next renewal time
                    Instant newNextRenewal = Instant.now().plusMillis(oreConfig.getRenewMillis());
                    nextRenewalTimes.put(oreConfig.oreType(), newNextRenewal);
                },
                renewTicks,
                renewTicks);

        renewalTasks.put(oreConfig.oreType(), task);

        plugin.getLogger().info("Scheduled " + oreConfig.oreType() +
                " renewal every " + oreConfig.renewHours() + " hours (next: " +
                formatDuration(Duration.between(Instant.now(), nextRenewal)) + ")");
    }

    /**
     * Trigger immediate renewal for specific ore type
     */
    public void renewOre(OreType oreType) {
        OreConfig oreConfig = plugin.getConfigManager().getOreConfig(oreType);

        // A type absent from the config or disabled is refused here with a log warning.
        if (oreConfig != null && oreConfig.enabled()) {
            plugin.getLogger().info("Starting ore regeneration for " + oreType + "...");
            oreGenerator.generateOre(oreConfig);
        } else {
            plugin.getLogger().warning("Cannot renew " + oreType + " - not enabled or configured");
        }
    }

    /**
     * Trigger manual renewal for all ores
     */
    public void renewAllOres() {
        plugin.getLogger().info("Starting manual regeneration for all enabled ores...");

        // Each call queues its own task, so the ores are generated one after another in later
        // ticks.
        for (OreConfig oreConfig : plugin.getConfigManager().getEnabledOreConfigs()) {
            oreGenerator.generateOre(oreConfig);
        }
    }

    /**
     * Stop all renewal timers
     */
    public void shutdown() {
        for (BukkitTask task : renewalTasks.values()) {
            if (task != null) {
                task.cancel();
            }
        }
        renewalTasks.clear();
        // Clearing the times makes stats show "Not scheduled" until timers start again.
        nextRenewalTimes.clear();
        oreGenerator.shutdown();
    }

    /**
     * Reload all renewal timers (called on config reload)
     */
    public void reload() {
        // The old timers must be cancelled before the config is reread and new ones started;
        // otherwise both sets would fire.
        shutdown();
        plugin.getConfigManager().loadConfig();
        startRenewalTimers();
        plugin.getLogger().info("Ore renewal timers reloaded successfully.");
    }

    /**
     * Get formatted countdown until next renewal
     */
    public String getFormattedNextRenewal(OreType oreType) {
        Instant nextRenewal = nextRenewalTimes.get(oreType);
        if (nextRenewal == null) {
            return "Not scheduled";
        }

        Duration duration = Duration.between(Instant.now(), nextRenewal);
        // A due time already passed, such as while the tick-based timer lags the clock, shows as
        // Overdue rather than a negative span.
        if (duration.isNegative()) {
            return "Overdue";
        }

        return formatDuration(duration);
    }

    /**
     * Format duration for display
     */
    private String formatDuration(Duration duration) {
        // toHours is the whole span while toMinutesPart is only 0 to 59, so 90 minutes gives "1h
        // 30m" and under a minute gives "0m".
        long hours = duration.toHours();
        long minutes = duration.toMinutesPart();

        if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else {
            return minutes + "m";
        }
    }
}
