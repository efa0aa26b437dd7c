/*
 * Reads config.yml into typed fields and a map of per-ore settings, which the generator and
 * renewal manager query through Lombok getters and the lookup helpers. loadConfig must run before
 * any getter is used. Calling it again replaces every value, which is how a reload takes effect.
 */
package com.bravinix.resourcerenew.config;

import com.bravinix.resourcerenew.ResourceRenewPlugin;
import com.bravinix.resourcerenew.ore.OreType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Configuration manager for ResourceRenew plugin
 * Handles loading of plugin configuration
 */
@Getter
public class ConfigManager {

    private final ResourceRenewPlugin plugin;
    /**
     * One entry per ore type with a valid section under ores, enabled or not; the enabled flag is
     * filtered on read.
     */
    private final Map<OreType, OreConfig> oreConfigs = new HashMap<>();

    // Global settings
    private int avoidPlayerRadius;
    private int maxBlocksPerCycle;
    private boolean processLoadedChunksOnly;
    private List<String> blacklistedWorlds;
    private int maxOresPerChunk;
    private Set<Material> validHostBlocks;
    private Set<Material> netherHostBlocks;
    private boolean debug;

    public ConfigManager(ResourceRenewPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Load configuration from the plugin's config file
     */
    public void loadConfig() {
        // Writes the bundled default only when no file exists yet; reloadConfig then rereads the
        // file from disk, so edits since the last load are picked up.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();

        FileConfiguration config = plugin.getConfig();

        // Load global settings
        avoidPlayerRadius = config.getInt("settings.avoid-player-radius", 32);
        maxBlocksPerCycle = config.getInt("settings.max-blocks-per-cycle", 5000);
        processLoadedChunksOnly = config.getBoolean("settings.process-loaded-chunks-only", true);
        // A missing key yields an empty list, so no world is blacklisted by default.
        blacklistedWorlds = config.getStringList("settings.blacklisted-worlds");
        maxOresPerChunk = config.getInt("settings.max-ores-per-chunk", 8);
        debug = config.getBoolean("debug", false);

        // Load valid host blocks
        validHostBlocks = parseMaterials(config.getStringList("settings.valid-host-blocks"));
        netherHostBlocks = parseMaterials(config.getStringList("settings.nether-host-blocks"));

        // Load ore configurations
        oreConfigs.clear();
        ConfigurationSection oresSection = config.getConfigurationSection("ores");

        if (oresSection != null) {
            for (String oreKey : oresSection.getKeys(false)) {
                try {
                    // Keys match case-insensitively, so "Iron" and "iron" both map to IRON and the
                    // later one overwrites the earlier; unknown names are logged and skipped.
                    OreType oreType = OreType.valueOf(oreKey.toUpperCase());
                    ConfigurationSection oreSection = oresSection.getConfigurationSection(oreKey);

                    // A key whose value is not a section, such as a bare boolean, is skipped
                    // without a warning.
                    if (oreSection != null) {
                        // Absent fields take defaults, so a section setting only enabled gets 168
                        // hours, Y from -64 to 320, vein size 4 and rarity 20.
                        OreConfig oreConfig = new OreConfig(
                                oreType,
                                oreSection.getBoolean("enabled", true),
                                oreSection.getInt("renew-hours", 168),
                                oreSection.getBoolean("allow-exposed-generation", false),
                                oreSection.getInt("min-y", -64),
                                oreSection.getInt("max-y", 320),
                                oreSection.getInt("vein-size", 4),
                                oreSection.getInt("rarity", 20));

                        oreConfigs.put(oreType, oreConfig);
                    }
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Unknown ore type in config: " + oreKey);
                }
            }
        }

        plugin.getLogger().info("Configuration loaded successfully.");
    }

    /**
     * Parse string list to Material set
     */
    private Set<Material> parseMaterials(List<String> materialNames) {
        Set<Material> materials = new HashSet<>();
        for (String name : materialNames) {
            try {
                // Names are upper-cased, so "stone" resolves to STONE; duplicates collapse in the
                // set, and an empty list gives an empty set.
                materials.add(Material.valueOf(name.toUpperCase()));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid material in config: " + name);
            }
        }
        return materials;
    }

    /**
     * Get ore configuration by type
     */
    public OreConfig getOreConfig(OreType oreType) {
        return oreConfigs.get(oreType);
    }

    /**
     * Get all enabled ore configurations
     */
    public Collection<OreConfig> getEnabledOreConfigs() {
        // Returns a new unmodifiable list, so callers cannot change the stored configs through it.
        return oreConfigs.values().stream()
                .filter(OreConfig::enabled)
                .toList();
    }

    /**
     * Get count of enabled ores
     */
    public int getEnabledOreCount() {
        return (int) oreConfigs.values().stream()
                .filter(OreConfig::enabled)
                .count();
    }

    /**
     * Check if world is blacklisted
     */
    public boolean isWorldBlacklisted(String worldName) {
        // Exact, case-sensitive match against the configured names.
        return blacklistedWorlds.contains(worldName);
    }
}
