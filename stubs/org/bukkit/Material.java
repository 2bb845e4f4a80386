// Stands in for Paper's Material: the block types the plug-in names, with air and stone for the
// stand-in's ground.
package org.bukkit;

public enum Material {
    AIR(false),
    STONE(true),
    BEDROCK(true),
    LAVA(false),
    WATER(false),
    MAGMA_BLOCK(true),
    CACTUS(true),
    CAMPFIRE(true),
    SOUL_CAMPFIRE(true),
    FIRE(false),
    SOUL_FIRE(false),
    SWEET_BERRY_BUSH(false),
    WITHER_ROSE(false),
    POWDER_SNOW(false),
    POINTED_DRIPSTONE(true),
    COBWEB(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }
}
