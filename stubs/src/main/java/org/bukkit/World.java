// Stand-in for the Bukkit API's World: a generated layout plus the blocks set since, with a square
// of loaded chunks around chunk 0,0. Not a world generator.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {

    public enum Environment {
        NORMAL, NETHER
    }

    private final String name;
    private final Environment environment;
    private final Chunk[] loadedChunks;
    private final List<Player> players = new ArrayList<>();
    /**
     * Blocks set since generation.
     */
    private final Map<Block, Material> changedBlocks = new HashMap<>();

    /**
     * @param loadedSize the loaded chunks are the loadedSize x loadedSize square of chunks from
     *                   -loadedSize / 2 to loadedSize / 2 - 1 on both axes
     */
    public World(String name, Environment environment, int loadedSize) {
        this.name = name;
        this.environment = environment;
        this.loadedChunks = new Chunk[loadedSize * loadedSize];
        for (int i = 0; i < loadedChunks.length; i++) {
            loadedChunks[i] = new Chunk(this, i % loadedSize - loadedSize / 2, i / loadedSize - loadedSize / 2);
        }
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Chunk[] getLoadedChunks() {
        return loadedChunks.clone();
    }

    /**
     * The players in this world; a host adds and removes them here.
     */
    public List<Player> getPlayers() {
        return players;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /**
     * Void outside Y -64 to 319, deepslate from -64 to -1, stone from 0 to 63, air above, unless set
     * since.
     */
    public Material getType(Block block) {
        Material changed = changedBlocks.get(block);
        if (changed != null) {
            return changed;
        }
        int y = block.getY();
        if (y < -64 || y > 319) {
            return Material.VOID_AIR;
        }
        return y < 0 ? Material.DEEPSLATE : y <= 63 ? Material.STONE : Material.AIR;
    }

    public void setType(Block block, Material type) {
        changedBlocks.put(block, type);
    }
}
