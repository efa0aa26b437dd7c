package com.bravinix.resourcerenew.ore;

import com.bravinix.resourcerenew.ResourceRenewPlugin;
import com.bravinix.resourcerenew.config.ConfigManager;
import com.bravinix.resourcerenew.config.OreConfig;
import com.bravinix.resourcerenew.util.BlockValidator;
import com.bravinix.resourcerenew.util.VeinGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Core ore generation engine
 * Handles the actual process of placing ore blocks in the world
 */
public class OreGenerator {

    private final ResourceRenewPlugin plugin;
    private final BlockValidator blockValidator;
    private final VeinGenerator veinGenerator;
    private final Random random = new Random();

    // Ore blocks placed per chunk during the current cycle
    private final Map<Chunk, Integer> chunkOreCount = new ConcurrentHashMap<>();
    /**
     * The batch placement tasks still running. Each call to batchPlaceBlocks adds one.
     */
    private final List<BukkitTask> currentTasks = new ArrayList<>();

    public OreGenerator(ResourceRenewPlugin plugin) {
        this.plugin = plugin;
        this.blockValidator = new BlockValidator(plugin);
        this.veinGenerator = new VeinGenerator();
    }

    /**
     * Generate ore veins for the specified ore type
     * Runs as a scheduled task, so errors reach the server log
     */
    public void generateOre(OreConfig oreConfig) {
        // The search and placement run on the main thread, since the world may only be read and
        // edited there.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Find potential ore locations
            List<Location> candidateLocations = findCandidateLocations(oreConfig);

            // Place ore veins
            placeOreVeins(oreConfig, candidateLocations);
        });
    }

    /**
     * Find locations suitable for ore generation
     * The number of attempts per chunk is given by the rarity
     */
    private List<Location> findCandidateLocations(OreConfig oreConfig) {
        List<Location> candidates = new ArrayList<>();
        ConfigManager config = plugin.getConfigManager();

        int maxBlocks = config.getMaxBlocksPerCycle();
        int attempts = 0;
        // The probe budget scales with rarity: 5000 max blocks at rarity 20 allows 100,000 random
        // probes across all worlds.
        int maxAttempts = maxBlocks * oreConfig.rarity();

        // Worlds are scanned in server order and share one attempt budget, so earlier worlds can
        // use it up.
        for (World world : Bukkit.getWorlds()) {
            // Skip blacklisted or non-overworld worlds
            if (config.isWorldBlacklisted(world.getName()) ||
                    world.getEnvironment() != World.Environment.NORMAL) {
                continue;
            }

            // Get chunks to process; both settings use loaded chunks only
            Chunk[] chunksToProcess = config.isProcessLoadedChunksOnly() ? world.getLoadedChunks()
                    : world.getLoadedChunks();

            // Each chunk gets up to rarity probes. Every probe counts as an attempt, whether or
            // not it is valid.
            for (Chunk chunk : chunksToProcess) {
                if (attempts >= maxAttempts)
                    break;

                // Try to place random ore veins in this chunk
                for (int i = 0; i < oreConfig.rarity() && attempts < maxAttempts; attempts++, i++) {
                    // Generate random coordinates within chunk
                    int x = (chunk.getX() << 4) + random.nextInt(16);
                    int z = (chunk.getZ() << 4) + random.nextInt(16);
                    // maxY - minY + 1 makes both bounds inclusive: -64..320 gives 385 possible
                    // levels. nextInt throws when maxY is below minY.
                    int y = oreConfig.minY() + random.nextInt(oreConfig.maxY() - oreConfig.minY() + 1);

                    Location location = new Location(world, x, y, z);

                    // Validate location
                    if (blockValidator.isValidOreLocation(location, oreConfig)) {
                        // The per-chunk ore limit is not applied here, only later during vein
                        // placement.
                        candidates.add(location);
                    }
                }

                // Limit chunk processing to avoid server lag
                if (candidates.size() >= maxBlocks)
                    break;
            }

            if (candidates.size() >= maxBlocks)
                break;
        }

        return candidates;
    }

    /**
     * Place ore veins at candidate locations
     * Uses batch processing to minimize TPS impact
     */
    private void placeOreVeins(OreConfig oreConfig, List<Location> candidates) {
        // Every probe failed validation, so nothing is scheduled.
        if (candidates.isEmpty()) {
            plugin.getLogger().warning("No valid locations found for " + oreConfig.oreType() + " regeneration");
            return;
        }

        // Shuffle for more natural distribution
        Collections.shuffle(candidates);

        List<Block> blocksToPlace = new ArrayList<>();
        int placedVeins = 0;
        ConfigManager config = plugin.getConfigManager();

        // Clear chunk cache for fresh counting. Placements run one after another, so ores renewed
        // together do not share one count.
        chunkOreCount.clear();

        for (Location location : candidates) {
            // The cap is checked before a vein is added, so the final vein can push the total past
            // maxBlocksPerCycle.
            if (blocksToPlace.size() >= config.getMaxBlocksPerCycle()) {
                break;
            }

            // Skip chunks that reached the per-chunk ore block limit
            Chunk chunk = location.getChunk();
            // Counts ore blocks, not veins: with a limit of 8 and veins of 4 blocks, a chunk
            // accepts two veins.
            int currentChunkOres = chunkOreCount.getOrDefault(chunk, 0);
            if (currentChunkOres >= config.getMaxOresPerChunk()) {
                continue;
            }

            // Generate vein at this location
            List<Block> veinBlocks = veinGenerator.generateVein(location, oreConfig, blockValidator);

            // Empty veins add nothing to placedVeins or to the chunk total.
            if (!veinBlocks.isEmpty()) {
                blocksToPlace.addAll(veinBlocks);
                chunkOreCount.put(chunk, currentChunkOres + veinBlocks.size());
                placedVeins++;
            }
        }

        if (blocksToPlace.isEmpty()) {
            plugin.getLogger().warning("No valid vein locations found for " + oreConfig.oreType());
            return;
        }

        // Place blocks in batches to avoid TPS drops
        batchPlaceBlocks(oreConfig, blocksToPlace, placedVeins);
    }

    /**
     * Place blocks in batches using scheduler
     */
    private void batchPlaceBlocks(OreConfig oreConfig, List<Block> blocks, int veinCount) {
        // At 100 blocks per tick, 5,000 blocks take 50 ticks, about 2.5 seconds.
        int batchSize = 100; // Process 100 blocks per tick
        int totalBlocks = blocks.size();
        // Rounds up so the last partial batch still runs: 250 blocks give 3 batches.
        int batches = (int) Math.ceil((double) totalBlocks / batchSize);

        currentTasks.removeIf(BukkitTask::isCancelled);
        currentTasks.add(new BukkitRunnable() {
            private int currentBatch = 0;

            @Override
            public void run() {
                int startIndex = currentBatch * batchSize;
                int endIndex = Math.min(startIndex + batchSize, totalBlocks);

                for (int i = startIndex; i < endIndex; i++) {
                    Block block = blocks.get(i);
                    // Set ore block with calculated material
                    Material oreMaterial = oreConfig.oreType().getMaterialForY(block.getY());
                    // Physics is skipped, so neighbouring blocks are not notified of the change.
                    block.setType(oreMaterial, false); // false = no physics update
                }

                currentBatch++;

                // blocks is never empty here, so batches is at least 1 and the task always ends
                // itself.
                if (currentBatch >= batches) {
                    cancel();
                    plugin.getLogger().info("Successfully regenerated " + oreConfig.oreType() +
                            ": " + totalBlocks + " blocks in " + veinCount + " veins");

                    if (plugin.getConfigManager().isDebug()) {
                        plugin.getLogger().info("Placement completed in " + batches + " batches");
                    }
                }
            }
        }.runTaskTimer(plugin, 1L, 1L)); // Run every tick
    }

    /**
     * Cancel the running generation tasks
     */
    public void shutdown() {
        currentTasks.forEach(BukkitTask::cancel);
        currentTasks.clear();
        chunkOreCount.clear();
    }
}
