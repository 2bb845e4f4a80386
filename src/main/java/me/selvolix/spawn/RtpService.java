/*
 * Runs random teleports. request ignores players already in the busy set, applies a cooldown and
 * starts attempt, which picks random x/z, loads that chunk asynchronously and, inside plugin.sync,
 * looks for safe ground. Each failure retries with a higher attempt number until rtp-max-attempts
 * is passed. teleport moves the player and reports the outcome. Every shown path that ends a
 * request removes the player from busy, so a second request during a running one does nothing.
 */
package me.selvolix.spawn;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public final class RtpService {

    /**
     * Ground types rejected even when solid: blocks that hurt, trap or sink the player, plus
     * bedrock.
     */
    private static final Set<Material> UNSAFE_GROUND = EnumSet.of(
        Material.LAVA,
        Material.WATER,
        Material.MAGMA_BLOCK,
        Material.CACTUS,
        Material.CAMPFIRE,
        Material.SOUL_CAMPFIRE,
        Material.FIRE,
        Material.SOUL_FIRE,
        Material.SWEET_BERRY_BUSH,
        Material.WITHER_ROSE,
        Material.POWDER_SNOW,
        Material.POINTED_DRIPSTONE,
        Material.COBWEB,
        Material.BEDROCK
    );

    private final MacwSpawnPlugin plugin;
    /**
     * Players with a request in progress; the callbacks touch it only inside plugin.sync.
     */
    private final Set<UUID> busy = new HashSet<>();

    public RtpService(MacwSpawnPlugin plugin) {
        this.plugin = plugin;
    }

    public void request(Player player) {
        UUID uuid = player.getUniqueId();
        if (busy.contains(uuid)) {
            return;
        }

        // A positive result is the remaining cooldown in seconds and is shown to the player; zero
        // or less lets the request go ahead.
        long cooldown = plugin.rtpCooldowns().tryUse(uuid, plugin.getConfig().getLong("rtp-cooldown", 5L));
        if (cooldown > 0L) {
            plugin.messages().send(player, "cooldown", "{seconds}", String.valueOf(cooldown));
            return;
        }

        busy.add(uuid);
        plugin.messages().title(player, "rtp-title", "rtp-subtitle");
        playSound(player, "rtp-start");
        attempt(player, 1);
    }

    private void attempt(Player player, int attempt) {
        FileConfiguration config = plugin.getConfig();
        if (!player.isOnline()) {
            busy.remove(player.getUniqueId());
            return;
        }
        // Math.max keeps at least one attempt when the setting is zero or negative; with the
        // default 10, attempt 11 is the first to fail.
        if (attempt > Math.max(1, config.getInt("rtp-max-attempts", 10))) {
            plugin.messages().send(player, "rtp-failed");
            busy.remove(player.getUniqueId());
            return;
        }

        World world = player.getWorld();
        int configuredMin = config.getInt("rtp-min", -5000);
        int configuredMax = config.getInt("rtp-max", 5000);
        int min = Math.min(configuredMin, configuredMax);
        int max = Math.max(configuredMin, configuredMax);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The bound is max + 1 so that max itself can be picked; rtp-min and rtp-max are swapped
        // first if given in reverse, since nextLong needs origin below bound.
        int x = (int) random.nextLong(min, max + 1L);
        int z = (int) random.nextLong(min, max + 1L);

        // x >> 4 floors toward negative infinity, so x = -1 gives chunk -1 and x = -17 gives chunk
        // -2. A failed chunk load or an offline player uses up an attempt; the next call then sees
        // the player offline and clears busy.
        world.getChunkAtAsync(x >> 4, z >> 4, true).whenComplete((chunk, throwable) -> plugin.sync(() -> {
            if (throwable != null || chunk == null || !player.isOnline()) {
                attempt(player, attempt + 1);
                return;
            }
            Location target = findSafeLocation(world, x, z, player);
            if (target == null) {
                attempt(player, attempt + 1);
                return;
            }
            teleport(player, target);
        }));
    }

    private void teleport(Player player, Location target) {
        player.teleportAsync(target).whenComplete((ok, throwable) -> plugin.sync(() -> {
            busy.remove(player.getUniqueId());
            if (throwable == null && Boolean.TRUE.equals(ok)) {
                playSound(player, "rtp-success");
                plugin.messages().send(player, "rtp-success",
                    "{x}", String.valueOf(target.getBlockX()),
                    "{z}", String.valueOf(target.getBlockZ()));
            } else {
                plugin.messages().send(player, "rtp-failed");
            }
        }));
    }

    private Location findSafeLocation(World world, int x, int z, Player player) {
        // Only the column's block centre at y 64 is tested against the border, so height plays no
        // part.
        if (!world.getWorldBorder().isInside(new Location(world, x + 0.5, 64.0, z + 0.5))) {
            return null;
        }

        int groundY;
        if (world.getEnvironment() == World.Environment.NETHER) {
            groundY = findNetherGround(world, x, z);
        } else {
            // The highest motion-blocking block, ignoring leaves, is the ground candidate; the
            // player stands one block above it.
            int topY = world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING_NO_LEAVES);
            groundY = isSafeGround(world, x, topY, z) ? topY : Integer.MIN_VALUE;
        }

        if (groundY == Integer.MIN_VALUE) {
            return null;
        }

        // Keeps the player's current yaw and pitch so the view direction doesn't change.
        return new Location(world, x + 0.5, groundY + 1, z + 0.5, player.getYaw(), player.getPitch());
    }

    private int findNetherGround(World world, int x, int z) {
        // Scans downward from 8 below the logical height, so a point on the roof is never chosen.
        // The lowest y tried is minHeight + 2; with logical height 128 and min 0, y runs 120 down
        // to 2.
        for (int y = world.getLogicalHeight() - 8; y > world.getMinHeight() + 1; y--) {
            if (isSafeGround(world, x, y, z)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private boolean isSafeGround(World world, int x, int y, int z) {
        // y + 2 must be below the max height so that the feet and head blocks are inside the
        // world.
        if (y < world.getMinHeight() || y + 2 >= world.getMaxHeight()) {
            return false;
        }
        Block ground = world.getBlockAt(x, y, z);
        Material type = ground.getType();
        if (type.isAir() || !type.isSolid() || ground.isLiquid() || UNSAFE_GROUND.contains(type)) {
            return false;
        }
        Block feet = ground.getRelative(BlockFace.UP);
        Block head = feet.getRelative(BlockFace.UP);
        // Both blocks above the ground must be air, which gives a two-high space for the player.
        if (!feet.getType().isAir() || !head.getType().isAir()) {
            return false;
        }
        // Only lava and fire directly beside the feet block rule a spot out; other hazards nearby
        // are allowed.
        for (BlockFace face : new BlockFace[]{BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST}) {
            Material side = feet.getRelative(face).getType();
            if (side == Material.LAVA || side == Material.FIRE || side == Material.SOUL_FIRE) {
                return false;
            }
        }
        return true;
    }

    private void playSound(Player player, String key) {
        FileConfiguration config = plugin.getConfig();
        String sound = config.getString("sounds." + key, "");
        // A missing or blank sound key turns the sound off for that event.
        if (sound == null || sound.isBlank()) {
            return;
        }
        player.playSound(player.getLocation(), sound,
            (float) config.getDouble("sounds.volume", 1.0D),
            (float) config.getDouble("sounds.pitch", 1.0D));
    }
}
