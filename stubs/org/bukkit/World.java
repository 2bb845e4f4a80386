// Stands in for Paper's World: a flat world with bedrock at the bottom, solid ground up to y 64 and
// air above, blocks that can be changed, chunks that load on first use and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mannequin;
import org.bukkit.event.world.EntitiesLoadEvent;

public final class World {

    public enum Environment { NORMAL, NETHER }

    private static final int GROUND_Y = 64;

    private final String name;
    private final Environment environment;
    private final int minHeight;
    private final int maxHeight;
    private final int logicalHeight;
    private final WorldBorder border = new WorldBorder();
    private final Map<List<Integer>, Material> changed = new HashMap<>();
    private final Set<List<Integer>> loadedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, Environment environment, int minHeight, int maxHeight, int logicalHeight) {
        this.name = name;
        this.environment = environment;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.logicalHeight = logicalHeight;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getLogicalHeight() {
        return logicalHeight;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    /** The live list of the entities in this world, players aside. */
    public List<Entity> getEntities() {
        // Paper returns a new list that includes players. This one is live and holds no players.
        return entities;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** Host: the block type at a position, as generated unless it was changed. */
    public Material getTypeAt(int x, int y, int z) {
        Material type = changed.get(List.of(x, y, z));
        if (type != null) return type;
        if (y == minHeight) return Material.BEDROCK;
        return y > minHeight && y <= GROUND_Y ? Material.STONE : Material.AIR;
    }

    /** Host: changes one block. */
    public void setTypeAt(int x, int y, int z, Material type) {
        changed.put(List.of(x, y, z), type);
    }

    /** The highest solid or liquid block of the column. */
    public int getHighestBlockYAt(int x, int z, HeightMap heightMap) {
        int y = maxHeight - 1;
        while (y > minHeight && !getTypeAt(x, y, z).isSolid() && !getBlockAt(x, y, z).isLiquid()) {
            y--;
        }
        return y;
    }

    /** Loads the chunk on first use, calling EntitiesLoadEvent with the entities in it. */
    public Chunk getChunkAt(int x, int z) {
        Chunk chunk = new Chunk(this, x, z);
        if (loadedChunks.add(List.of(x, z))) {
            Bukkit.getServer().getPluginManager().callEvent(
                    new EntitiesLoadEvent(Arrays.asList(chunk.getEntities())));
        }
        return chunk;
    }

    /** Host: unloads a chunk; its entities stay and come back with it on the next load. */
    public void unloadChunk(int x, int z) {
        loadedChunks.remove(List.of(x, z));
    }

    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate) {
        // Completes before returning, whereas Paper may complete it on a later tick.
        return CompletableFuture.completedFuture(getChunkAt(x, z));
    }

    public CompletableFuture<Chunk> getChunkAtAsync(Location location) {
        return getChunkAtAsync(location.getBlockX() >> 4, location.getBlockZ() >> 4, true);
    }

    /** Sets the entity up through the consumer before it is added to the world. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        // Always makes a Mannequin, whatever type is asked for, whereas Paper creates the type
        // given.
        T entity = type.cast(new Mannequin(location.clone()));
        setup.accept(entity);
        location.getChunk();
        entities.add(entity);
        System.out.println("[server] Spawned " + entity);
        return entity;
    }
}
