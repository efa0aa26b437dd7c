// Stand-in for the Bukkit API's Block: one place in a world. Equal when it names the same place.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public record Block(World world, int x, int y, int z) {

    public Material getType() {
        return world.getType(this);
    }

    /**
     * Changes the world. The stand-in has no physics, so applyPhysics changes nothing.
     */
    public void setType(Material type, boolean applyPhysics) {
        world.setType(this, type);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    public int getY() {
        return y;
    }
}
