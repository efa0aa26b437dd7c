/*
 * Decides whether a block location may receive ore. The block's type must be in the configured
 * host set, and it must not touch air or liquid unless the ore config allows exposure. No player
 * in the same world may be within the configured avoid radius. The checks run in that order and
 * stop at the first failure. The host and exposure checks are public and are reused per block by
 * VeinGenerator.
 */
package com.bravinix.resourcerenew.util;

import com.bravinix.resourcerenew.ResourceRenewPlugin;
import com.bravinix.resourcerenew.config.OreConfig;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockValidator {
    
    private final ResourceRenewPlugin plugin;
    
    public BlockValidator(ResourceRenewPlugin plugin) {
        this.plugin = plugin;
    }
    
    public boolean isValidOreLocation(Location location, OreConfig config) {
        Block block = location.getBlock();
        
        // 检查是否为有效的主方块
        if (!isValidHostBlock(block)) {
            return false;
        }
        
        // 检查是否允许在暴露方块生成
        if (!config.allowExposedGeneration() && isExposedToAir(block)) {
            return false;
        }
        
        // 检查附近是否有玩家
        if (isTooCloseToPlayers(location)) {
            return false;
        }
        
        return true;
    }
    
    public boolean isValidHostBlock(Block block) {
        Material type = block.getType();
        return plugin.getConfigManager().getValidHostBlocks().contains(type);
    }
    
    /**
     * True when any of the six face neighbours is air, cave air, void air, water or lava; diagonal
     * and edge neighbours are not checked.
     */
    public boolean isExposedToAir(Block block) {
        // 检查六个方向是否有空气或液体
        Block above = block.getRelative(0, 1, 0);
        Block below = block.getRelative(0, -1, 0);
        Block north = block.getRelative(0, 0, -1);
        Block south = block.getRelative(0, 0, 1);
        Block east = block.getRelative(1, 0, 0);
        Block west = block.getRelative(-1, 0, 0);
        
        return isExposedMaterial(above.getType()) ||
               isExposedMaterial(below.getType()) ||
               isExposedMaterial(north.getType()) ||
               isExposedMaterial(south.getType()) ||
               isExposedMaterial(east.getType()) ||
               isExposedMaterial(west.getType());
    }
    
    private boolean isExposedMaterial(Material material) {
        return material == Material.AIR ||
               material == Material.WATER ||
               material == Material.LAVA ||
               material == Material.CAVE_AIR ||
               material == Material.VOID_AIR;
    }
    
    private boolean isTooCloseToPlayers(Location location) {
        int avoidPlayerRadius = plugin.getConfigManager().getAvoidPlayerRadius();
        // Comparing squared values avoids a square root: radius 8 gives 64, so a player 7.9 blocks
        // away (about 62.4) blocks generation. The test is strict, so a player exactly at the
        // radius does not, and a radius of 0 never blocks.
        double radiusSquared = avoidPlayerRadius * avoidPlayerRadius;
        
        // Only players in the location's own world are considered.
        for (Player player : location.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(location) < radiusSquared) {
                return true;
            }
        }
        
        return false;
    }
}
