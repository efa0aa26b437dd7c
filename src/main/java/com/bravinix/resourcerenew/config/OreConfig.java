package com.bravinix.resourcerenew.config;

import com.bravinix.resourcerenew.ore.OreType;

/**
 * Configuration data for individual ore types
 * Represents the settings for each configurable ore
 */
public record OreConfig(
        OreType oreType,
        boolean enabled,
        int renewHours,
        boolean allowExposedGeneration,
        int minY,
        int maxY,
        int veinSize,
        int rarity) {
    /**
     * Calculate renewal interval in ticks (20 ticks = 1 second)
     */
    public long getRenewTicks() {
        // The long factors keep the product from overflowing int: 168 hours gives 168 * 3600 * 20
        // = 12,096,000 ticks.
        return renewHours * 3600L * 20L; // Convert hours to ticks
    }

    /**
     * Calculate renewal interval in milliseconds
     */
    public long getRenewMillis() {
        // The same interval in wall-clock time: 168 hours is 604,800,000 ms.
        return renewHours * 3600L * 1000L;
    }
}
