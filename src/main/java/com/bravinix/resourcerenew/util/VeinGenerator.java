/*
 * Grows an ore vein as a random flood fill from a start block and returns the chosen blocks, up to
 * the config's vein size. The start must pass the same host and exposure checks as BlockValidator,
 * or an empty list comes back. Each step removes a random frontier block and adds its unvisited
 * face neighbours that pass the host, exposure and Y-range checks. This stops when the size is
 * reached or the frontier empties. Blocks are only collected, not changed, and player distance is
 * not checked here.
 */
package com.bravinix.resourcerenew.util;

import com.bravinix.resourcerenew.config.OreConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class VeinGenerator {
    
    private final Random random = new Random();
    
    public List<Block> generateVein(Location startLocation, OreConfig oreConfig, BlockValidator validator) {
        List<Block> veinBlocks = new ArrayList<>();
        Block startBlock = startLocation.getBlock();
        
        if (!validator.isValidHostBlock(startBlock)) {
            return veinBlocks;
        }
        
        // 检查是否允许在暴露方块生成
        if (!oreConfig.allowExposedGeneration() && validator.isExposedToAir(startBlock)) {
            return veinBlocks;
        }
        
        veinBlocks.add(startBlock);
        
        int veinSize = oreConfig.veinSize();
        // The start block counts toward the size, so a vein size of 1, 0 or less returns just the
        // start.
        int generated = 1;
        
        List<Block> frontier = new ArrayList<>();
        frontier.add(startBlock);
        
        while (generated < veinSize && !frontier.isEmpty()) {
            // Removing a random frontier entry, not the oldest, varies the growth order between
            // calls.
            Block current = frontier.remove(random.nextInt(frontier.size()));
            List<Block> neighbors = getNeighbors(current);
            
            for (Block neighbor : neighbors) {
                // Stopping mid-list keeps the result from exceeding veinSize.
                if (generated >= veinSize) {
                    break;
                }
                
                // Membership uses the list's contains, so each check scans the vein built so far.
                // The start block's own Y is never tested against minY and maxY.
                if (!veinBlocks.contains(neighbor) && 
                    validator.isValidHostBlock(neighbor) &&
                    (oreConfig.allowExposedGeneration() || !validator.isExposedToAir(neighbor)) &&
                    neighbor.getY() >= oreConfig.minY() &&
                    neighbor.getY() <= oreConfig.maxY()) {
                    
                    veinBlocks.add(neighbor);
                    frontier.add(neighbor);
                    generated++;
                }
            }
        }
        
        return veinBlocks;
    }
    
    /**
     * Fixed order of +x, -x, +y, -y, +z, -z, so when the size runs out partway, earlier directions
     * are taken first.
     */
    private List<Block> getNeighbors(Block block) {
        List<Block> neighbors = new ArrayList<>();
        neighbors.add(block.getRelative(1, 0, 0));
        neighbors.add(block.getRelative(-1, 0, 0));
        neighbors.add(block.getRelative(0, 1, 0));
        neighbors.add(block.getRelative(0, -1, 0));
        neighbors.add(block.getRelative(0, 0, 1));
        neighbors.add(block.getRelative(0, 0, -1));
        return neighbors;
    }
}
