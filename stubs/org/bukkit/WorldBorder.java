// Stands in for Paper's WorldBorder: vanilla's default border, centred on 0, 0.
package org.bukkit;

public final class WorldBorder {

    private static final double HALF_SIZE = 29_999_984;

    public boolean isInside(Location location) {
        // Always the default border around 0, 0; Paper uses the world's own border, which can be
        // moved or resized.
        return Math.abs(location.getX()) <= HALF_SIZE && Math.abs(location.getZ()) <= HALF_SIZE;
    }
}
