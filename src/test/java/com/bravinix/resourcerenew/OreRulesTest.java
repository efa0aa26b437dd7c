/*
 * Checks where a renewal may put ore and how much, using the plugin enabled by the base class on a
 * 4 x 4 chunk world that the tests reshape with whole layers of blocks. Each test writes a config,
 * triggers renewal with "/ore renew" and ticks the scheduler until the log reports the renewal
 * done, then scans the loaded chunks for ore blocks. The vein test instead calls the vein
 * generator directly, and the config test reads the parsed settings and the log's warnings.
 */
package com.bravinix.resourcerenew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravinix.resourcerenew.config.ConfigManager;
import com.bravinix.resourcerenew.config.OreConfig;
import com.bravinix.resourcerenew.ore.OreType;
import com.bravinix.resourcerenew.util.BlockValidator;
import com.bravinix.resourcerenew.util.VeinGenerator;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

/**
 * The rules the renewals rest on: where ore may go, where a vein may start, how a vein grows and
 * how the config is read.
 */
class OreRulesTest extends PluginTestBase {

    private static Location at(Block block) {
        return new Location(block.world(), block.x(), block.y(), block.z());
    }

    /**
     * Covers X and Z from -32 to 31, exactly the blocks of the 4 x 4 loaded chunks (chunks -2 to 1
     * on each axis).
     */
    private void fillLayer(int y, Material type) {
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                world.getBlockAt(x, y, z).setType(type, false);
            }
        }
    }

    @Test
    void oreReplacesOnlyEnclosedHostBlocksInItsRangeAwayFromPlayers() throws Exception {
        // The chunk cap of 1000 is high enough not to limit placement here, so only the host,
        // range and player rules decide where ore lands.
        enable("settings: {avoid-player-radius: 10, max-ores-per-chunk: 1000, valid-host-blocks: [STONE, DEEPSLATE]}\n"
                + "ores: {coal: {min-y: -8, max-y: 8, rarity: 200}}\n");
        // Air at 5 bars layers 4 to 6, water at -3 bars -4 to -2 and lava at -6 bars -7 to -5.
        fillLayer(5, Material.AIR);
        // Granite is solid, so layers 1 and 3 beside it stay eligible, while layer 2 is no listed
        // host block.
        fillLayer(2, Material.GRANITE);
        fillLayer(-3, Material.WATER);
        fillLayer(-6, Material.LAVA);
        // Player declares only getLocation, so a lambda serves as a player standing at the centre
        // of block 0,0,0.
        Location player = new Location(world, 0.5, 0, 0.5);
        world.getPlayers().add(() -> player);

        ore(true, "renew", "coal");
        tickUntilRenewed(1);

        // Layers -9 and 9 lie out of range; the others touch air, water or lava, or are granite.
        Set<Integer> allowedLayers = Set.of(-8, -1, 0, 1, 3, 7, 8);
        Map<Material, List<Block>> ores = ores(world);
        assertEquals(Set.of(Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE), ores.keySet());
        ores.forEach((type, blocks) -> blocks.forEach(block -> {
            assertTrue(allowedLayers.contains(block.getY()), "ore at " + block);
            assertEquals(block.getY() < 0 ? Material.DEEPSLATE_COAL_ORE : Material.COAL_ORE, type);
            // A vein of 4 grows at most 3 blocks from its start, which is 10 or more away.
            assertTrue(at(block).distanceSquared(player) >= 7 * 7, "ore near the player at " + block);
        }));
        // Ore must also reach layer 0, the lowest stone layer, which lies inside the player radius
        // in some directions but not all.
        assertTrue(ores.get(Material.COAL_ORE).stream().anyMatch(block -> block.getY() == 0));
    }

    @Test
    void veinsKeepToTheChunkCapAndSkipBlacklistedAndNetherWorlds() throws Exception {
        // Each extra world also has 16 loaded chunks, so an empty scan of it means ore was
        // withheld, not that it had no room.
        World mine = new World("mine", World.Environment.NORMAL, 4);
        World nether = new World("nether", World.Environment.NETHER, 4);
        Bukkit.getWorlds().addAll(List.of(mine, nether));
        // Single-block veins let the per-chunk count show the cap exactly, with no vein running
        // past it.
        enable("settings: {max-ores-per-chunk: 3, blacklisted-worlds: [mine], valid-host-blocks: [STONE, DEEPSLATE]}\n"
                + "ores: {coal: {vein-size: 1, rarity: 50}}\n");

        ore(true, "renew", "coal");
        tickUntilRenewed(1);

        Map<Chunk, Long> perChunk = ores(world).values().stream().flatMap(List::stream)
                .collect(Collectors.groupingBy(block -> at(block).getChunk(), Collectors.counting()));
        // All 16 loaded chunks of the default world got ore, and each holds exactly 3, so the cap
        // is both reached and kept.
        assertEquals(16, perChunk.size());
        assertTrue(perChunk.values().stream().allMatch(count -> count == 3), perChunk.toString());
        assertTrue(ores(mine).isEmpty());
        assertTrue(ores(nether).isEmpty());
    }

    @Test
    void aVeinNeverExceedsItsSizeNorHoldsABlockTwice() throws Exception {
        enable(HOSTS);
        OreConfig config = new OreConfig(OreType.IRON, true, 1, false, -64, 320, 20, 20);
        BlockValidator validator = new BlockValidator(plugin);
        VeinGenerator veinGenerator = new VeinGenerator();

        for (int i = 0; i < 50; i++) {
            // Y 30 is deep inside the stone band (0 to 63), far from air and deepslate, so 20
            // hosts are always within reach of the start.
            List<Block> vein = veinGenerator.generateVein(new Location(world, 0, 30, 0), config, validator);
            assertEquals(20, vein.size());
            // Block is a record equal by world and coordinates, so a set smaller than the list
            // would reveal a block taken twice.
            assertEquals(20, new HashSet<>(vein).size());
        }
    }

    @Test
    void configSkipsUnknownOresAndMaterialsAndLoadsNoOreWithoutAnOresSection() throws Exception {
        // The key Coal in mixed case is still read as COAL, as the rarity of 5 shows, while gravel
        // names no ore type and MARBLE no material.
        enable("settings: {valid-host-blocks: [STONE, MARBLE]}\nores: {gravel: {}, Coal: {rarity: 5}}\n");
        ConfigManager config = plugin.getConfigManager();

        assertTrue(log.contains("WARNING Unknown ore type in config: gravel"));
        assertTrue(log.contains("WARNING Invalid material in config: MARBLE"));
        assertEquals(Set.of(Material.STONE), config.getValidHostBlocks());
        assertEquals(1, config.getEnabledOreCount());
        assertEquals(5, config.getOreConfig(OreType.COAL).rarity());

        // With no ores section at all, reload must drop every ore, including its timer.
        Files.writeString(configFile(), "settings: {}\n");
        ore(true, "reload");
        assertEquals(0, config.getEnabledOreCount());
        assertFalse(config.getOreConfigs().containsKey(OreType.COAL));
        assertEquals("Not scheduled", plugin.getOreRenewalManager().getFormattedNextRenewal(OreType.COAL));
    }
}
