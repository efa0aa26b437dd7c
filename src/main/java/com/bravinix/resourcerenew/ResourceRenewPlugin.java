/*
 * Wires the plugin together on enable: it loads configuration, starts one repeating renewal timer
 * per enabled ore and registers the /ore command. On disable it stops those timers and any
 * placement still running.
 */
package com.bravinix.resourcerenew;

import com.bravinix.resourcerenew.command.OreCommand;
import com.bravinix.resourcerenew.config.ConfigManager;
import com.bravinix.resourcerenew.ore.OreRenewalManager;

import lombok.Getter;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * ResourceRenew - Ore Regeneration Plugin
 * Main plugin class that handles initialization and lifecycle management
 */
@Getter
public final class ResourceRenewPlugin extends JavaPlugin {

    /**
     * Lombok's getter exposes both managers to the command and generation classes.
     */
    private ConfigManager configManager;
    private OreRenewalManager oreRenewalManager;

    @Override
    public void onEnable() {
        // Initialize configuration manager
        this.configManager = new ConfigManager(this);
        // Must run before the renewal manager starts its timers, because startRenewalTimers reads
        // the enabled ore configs loaded here.
        this.configManager.loadConfig();

        // Initialize ore renewal manager
        this.oreRenewalManager = new OreRenewalManager(this);
        this.oreRenewalManager.startRenewalTimers();

        // Register commands
        getCommand("ore").setExecutor(new OreCommand(this));

        getLogger().info("ResourceRenew v" + getDescription().getVersion() + " by SampleAuthor enabled!");
        getLogger().info("Loaded " + configManager.getEnabledOreCount() + " ore types with renewal timers.");
    }

    @Override
    public void onDisable() {
        // Null when onEnable failed before the manager was created.
        if (oreRenewalManager != null) {
            oreRenewalManager.shutdown();
        }
        getLogger().info("ResourceRenew disabled. All renewal timers stopped.");
    }
}
