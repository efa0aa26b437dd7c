package com.bravinix.resourcerenew.ore;

import lombok.Getter;

import org.bukkit.Material;

/**
 * Enum representing all supported ore types in ResourceRenew plugin
 * Contains both stone and deepslate variants for each ore type
 */
@Getter
public enum OreType {
    /**
     * Constant names are what config keys and command arguments are matched against after
     * upper-casing. Each constant pairs the stone variant with the deepslate variant.
     */
    COAL(Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE),
    IRON(Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE),
    COPPER(Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE),
    GOLD(Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE),
    REDSTONE(Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE),
    LAPIS(Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE),
    DIAMOND(Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE),
    EMERALD(Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE);

    private final Material stoneMaterial;
    private final Material deepslateMaterial;

    OreType(Material stoneMaterial, Material deepslateMaterial) {
        this.stoneMaterial = stoneMaterial;
        this.deepslateMaterial = deepslateMaterial;
    }

    /**
     * Get the appropriate ore material based on Y level
     * Uses deepslate variant below Y=0, stone variant above
     * 
     * @param y The Y coordinate where the ore is placed
     * @return The appropriate ore Material for that Y level
     */
    public Material getMaterialForY(int y) {
        // Y 0 itself gets the stone variant. Only Y -1 and below get deepslate.
        return y < 0 ? deepslateMaterial : stoneMaterial;
    }
}
