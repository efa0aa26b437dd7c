// Stand-in for the Bukkit API's Chunk: a 16 x 16 column of a world. Equal when it names the same place.
package org.bukkit;

public record Chunk(World world, int x, int z) {

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
