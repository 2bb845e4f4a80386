// Stands in for Paper's Block: one position of a world, read and changed through the world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public record Block(World world, int x, int y, int z) {

    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    public void setType(Material type) {
        // Sets the type only; Paper's setType also applies physics.
        world.setTypeAt(x, y, z, type);
    }

    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    public Block getRelative(BlockFace face) {
        return new Block(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }
}
