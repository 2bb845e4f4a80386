/*
 * Owns the single spawn NPC: a Mannequin marked with a persistent byte under the plugin's
 * "spawn_npc" key. createNpc resolves a skin profile asynchronously, removes the previous NPC,
 * spawns and protects the new one, and saves its location, skin name and UUID to config. ensureNpc
 * runs on enable and through queueRespawn: it loads the saved chunk and keeps one marked
 * mannequin, removing the others, or respawns from the saved skin name. npcId holds the current
 * mannequin's UUID, and cleanOrphans reads it to delete other marked copies as chunks load.
 */
package me.selvolix.spawn;

import com.destroystokyo.paper.profile.PlayerProfile;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

public final class NpcManager {

    /**
     * NOT_FOUND means the lookup answered with no such account; FALLBACK means a name-only profile
     * is used instead of a looked-up one.
     */
    public enum SkinStatus { OK, NOT_FOUND, FALLBACK }

    public record Skin(ResolvableProfile profile, String displayName, SkinStatus status) {
    }

    private final MacwSpawnPlugin plugin;
    private final NamespacedKey npcKey;
    /**
     * UUID of the current NPC; null until one is known, in which case ensureNpc keeps the first
     * marked mannequin it finds.
     */
    private UUID npcId;
    /**
     * True from queueRespawn scheduling until ensureNpc starts.
     */
    private boolean respawnQueued;

    public NpcManager(MacwSpawnPlugin plugin) {
        this.plugin = plugin;
        this.npcKey = new NamespacedKey(plugin, "spawn_npc");
        String stored = plugin.getConfig().getString("npc-uuid", "");
        try {
            // Blank or malformed stored text yields null instead of failing plugin enable.
            this.npcId = (stored == null || stored.isBlank()) ? null : UUID.fromString(stored);
        } catch (IllegalArgumentException e) {
            this.npcId = null;
        }
    }

    // ---------------------------------------------------------------------
    // Config access
    // ---------------------------------------------------------------------

    public boolean isConfigured() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("npc-location");
        // True whenever a world name is saved, even if that world is not loaded, unlike
        // getNpcLocation.
        return section != null && !section.getString("world", "").isBlank();
    }

    /** Returns the configured location, or null if it is unset or its world is not loaded. */
    public Location getNpcLocation() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("npc-location");
        if (section == null) return null;
        String worldName = section.getString("world", "");
        if (worldName.isBlank()) return null;
        World world = Bukkit.getWorld(worldName);
        if (world == null) return null;
        // Yaw and pitch are saved as doubles by saveNpc and narrowed back to float here.
        return new Location(world,
                section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }

    public String getSkinName() {
        return plugin.getConfig().getString("npc-skin-name", "");
    }

    public boolean isNpc(Entity entity) {
        // Identity rests on the persistent tag, not the entity type alone, so an untagged
        // mannequin is never treated as the NPC, and the tag survives restarts with the entity.
        return entity instanceof Mannequin
                && entity.getPersistentDataContainer().has(npcKey, PersistentDataType.BYTE);
    }

    // ---------------------------------------------------------------------
    // Setup
    // ---------------------------------------------------------------------

    /** A point one block in front of the player, facing them. */
    private Location locationInFrontOf(Player player) {
        Location loc = player.getLocation();
        // With yaw 0 the offset (-sin, 0, cos) is (0, 0, 1), one block along +Z; with yaw 90 it is
        // (-1, 0, 0). The spot's yaw is turned 180 degrees to face the player, and pitch 0 keeps
        // it level.
        double yaw = Math.toRadians(loc.getYaw());
        Location spot = loc.clone().add(-Math.sin(yaw), 0.0, Math.cos(yaw));
        spot.setYaw(Location.normalizeYaw(loc.getYaw() + 180f));
        spot.setPitch(0f);
        return spot;
    }

    public void createNpc(Player player, String skinName) {
        // The spot is taken before the lookup, so the NPC appears where the player stood when
        // running the command.
        Location loc = locationInFrontOf(player);
        // Read before the lookup, because saveNpc later rewrites the location that isConfigured
        // checks.
        boolean replacing = isConfigured();
        plugin.messages().send(player, "npc-resolving", "{player}", skinName);

        // resolveSkin completes its future from a main-thread task, so this body, which spawns
        // entities and writes config, runs on the main thread.
        resolveSkin(skinName).thenAccept(skin -> {
            // An unknown name aborts before the existing NPC is touched.
            if (skin.status() == SkinStatus.NOT_FOUND) {
                plugin.messages().send(player, "npc-skin-not-found", "{player}", skinName);
                return;
            }
            boolean replaced = removeExistingNpc();
            Mannequin npc = spawnNpc(loc, skin);
            saveNpc(loc, skin.displayName(), npc.getUniqueId());

            // "Replaced" is reported if a location was already saved or a marked entity was
            // actually removed.
            if (replacing || replaced) {
                plugin.messages().send(player, "npc-replaced");
            }
            plugin.messages().send(player, "npc-created", "{player}", skin.displayName());
            if (skin.status() == SkinStatus.FALLBACK) {
                plugin.messages().send(player, "npc-skin-fallback", "{player}", skin.displayName());
            }
        }).exceptionally(throwable -> {
            plugin.getLogger().log(Level.SEVERE, "Could not create the spawn NPC", throwable);
            plugin.messages().send(player, "npc-skin-not-found", "{player}", skinName);
            return null;
        });
    }

    /** Looks up the player's profile; falls back to a name-only profile if the lookup fails. */
    private CompletableFuture<Skin> resolveSkin(String skinName) {
        CompletableFuture<Skin> future = new CompletableFuture<>();

        PlayerProfile lookup = Bukkit.createProfile(skinName);
        // The profile is fetched asynchronously, so its result may arrive off the main thread;
        // handling is rescheduled onto the main thread before the future is completed.
        lookup.update().whenComplete((profile, error) -> Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // A failed lookup still yields a usable Skin, with a name-only profile marked
                // FALLBACK.
                if (error != null) {
                    plugin.getLogger().log(Level.WARNING,
                            "Could not contact Mojang for the skin of " + skinName, error);
                    future.complete(new Skin(nameOnlyProfile(skinName), skinName, SkinStatus.FALLBACK));
                    return;
                }
                // A profile without an id means the name matched no account.
                if (profile == null || profile.getId() == null) {
                    future.complete(new Skin(null, skinName, SkinStatus.NOT_FOUND));
                    return;
                }
                // The looked-up name is preferred when present, so the saved and displayed name
                // can differ from the typed one.
                String displayName = profile.getName() != null ? profile.getName() : skinName;
                future.complete(new Skin(ResolvableProfile.resolvableProfile(profile), displayName, SkinStatus.OK));
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        }));
        return future;
    }

    private ResolvableProfile nameOnlyProfile(String skinName) {
        return ResolvableProfile.resolvableProfile().name(skinName).build();
    }

    private Mannequin spawnNpc(Location loc, Skin skin) {
        World world = loc.getWorld();
        String descriptionRaw = plugin.getConfig().getString("npc-description", "");

        // The consumer runs before the entity is added to the world, so the tag, profile and
        // protections are set before it is first seen.
        Mannequin npc = world.spawn(loc, Mannequin.class, mannequin -> {
            mannequin.getPersistentDataContainer().set(npcKey, PersistentDataType.BYTE, (byte) 1);
            mannequin.setProfile(skin.profile());
            mannequin.customName(Component.text(skin.displayName()));
            mannequin.setCustomNameVisible(true);
            // A blank configured description clears it; otherwise its '&' codes are parsed like
            // messages.
            mannequin.setDescription(
                    descriptionRaw == null || descriptionRaw.isBlank()
                            ? null
                            : plugin.messages().color(descriptionRaw));
            mannequin.setRotation(loc.getYaw(), loc.getPitch());
            mannequin.setBodyYaw(loc.getYaw());
            applyProtection(mannequin);
        });
        // Each spawn becomes the current NPC for isNpc callers and cleanOrphans.
        this.npcId = npc.getUniqueId();
        return npc;
    }

    /**
     * These flags stop the mannequin from moving, falling, taking damage, making sound, picking up
     * items and despawning; ensureNpc reapplies them to a kept mannequin.
     */
    private void applyProtection(Mannequin npc) {
        npc.setImmovable(true);
        npc.setAI(false);
        npc.setGravity(false);
        npc.setInvulnerable(true);
        npc.setSilent(true);
        npc.setPersistent(true);
        npc.setRemoveWhenFarAway(false);
        npc.setCanPickupItems(false);
    }

    private void saveNpc(Location loc, String displayName, UUID id) {
        FileConfiguration config = plugin.getConfig();
        config.set("npc-location.world", loc.getWorld().getName());
        config.set("npc-location.x", loc.getX());
        config.set("npc-location.y", loc.getY());
        config.set("npc-location.z", loc.getZ());
        config.set("npc-location.yaw", (double) loc.getYaw());
        config.set("npc-location.pitch", (double) loc.getPitch());
        config.set("npc-skin-name", displayName);
        config.set("npc-uuid", id.toString());
        plugin.saveConfig();
    }

    /** @return true if a previous spawn NPC was found and removed */
    private boolean removeExistingNpc() {
        // Two passes: first the remembered UUID wherever that entity is loaded, then every marked
        // mannequin in the saved location's chunk, which catches copies whose UUID was never
        // recorded.
        boolean removed = false;

        if (npcId != null) {
            Entity known = Bukkit.getEntity(npcId);
            if (known != null) {
                known.remove();
                removed = true;
            }
        }

        Location prev = getNpcLocation();
        if (prev != null) {
            for (Entity entity : prev.getChunk().getEntities()) {
                if (isNpc(entity)) {
                    entity.remove();
                    removed = true;
                }
            }
        }

        // Cleared so no stale id survives until spawnNpc sets the new one.
        npcId = null;
        return removed;
    }

    // ---------------------------------------------------------------------
    // Keeping the NPC alive
    // ---------------------------------------------------------------------

    /** Loads the NPC chunk and respawns the mannequin if it is missing. Main thread. */
    public void ensureNpc() {
        // Cleared first so a removal during the asynchronous chunk load can queue another run.
        respawnQueued = false;
        Location loc = getNpcLocation();
        if (loc == null) return;

        // The chunk loads without blocking; the handler goes through plugin.sync so entity work
        // runs on the main thread with errors logged.
        loc.getWorld().getChunkAtAsync(loc).whenComplete((chunk, error) -> plugin.sync(() -> {
            if (error != null || chunk == null) {
                plugin.getLogger().log(Level.WARNING, "Could not load the NPC chunk", error);
                return;
            }

            // Keep at most one NPC in the chunk and remove any duplicates.
            Mannequin keep = null;
            for (Entity entity : chunk.getEntities()) {
                if (!isNpc(entity)) continue;
                // With npcId null the first marked mannequin is kept and the rest removed. With
                // npcId set only the matching one is kept; if none matches, all are removed and a
                // new one is spawned.
                boolean keeper = (npcId == null || entity.getUniqueId().equals(npcId)) && keep == null;
                if (keeper) {
                    keep = (Mannequin) entity;
                } else {
                    entity.remove();
                }
            }

            if (keep != null) {
                applyProtection(keep);
                npcId = keep.getUniqueId();
                return;
            }

            // No marked mannequin remains in the chunk, so a new one is built from config.
            respawnFromConfig(loc);
        }));
    }

    private void respawnFromConfig(Location loc) {
        String skinName = getSkinName();
        // Without a saved skin name there is nothing to respawn from.
        if (skinName.isBlank()) return;

        resolveSkin(skinName).thenAccept(skin -> {
            // A skin that cannot be found still respawns with a name-only profile.
            Skin appearance = skin.status() == SkinStatus.NOT_FOUND
                    ? new Skin(nameOnlyProfile(skinName), skinName, SkinStatus.FALLBACK)
                    : skin;
            Mannequin npc = spawnNpc(loc, appearance);
            // Only the UUID changes here; location and skin name in config stay as saved.
            plugin.getConfig().set("npc-uuid", npc.getUniqueId().toString());
            plugin.saveConfig();
            plugin.getLogger().info("Spawn NPC restored at "
                    + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
        }).exceptionally(throwable -> {
            plugin.getLogger().log(Level.SEVERE, "Could not restore the spawn NPC", throwable);
            return null;
        });
    }

    /** Debounced respawn, so repeated removal events cause only one respawn. */
    public void queueRespawn() {
        if (respawnQueued) return;
        respawnQueued = true;
        // Waits 5 ticks; removal events in that time return early on the flag, so they fold into
        // one ensureNpc run.
        Bukkit.getScheduler().runTaskLater(plugin, this::ensureNpc, 5L);
    }

    /** Removes spawn NPCs other than the current one as their chunk loads. */
    public void cleanOrphans(List<Entity> entities) {
        for (Entity entity : entities) {
            // The current NPC is skipped; while npcId is null every marked mannequin that loads is
            // queued for removal.
            if (!isNpc(entity) || entity.getUniqueId().equals(npcId)) continue;
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Rechecked a tick later, because the entity may already be gone or have become
                // the current NPC by then.
                if (entity.isValid() && !entity.getUniqueId().equals(npcId)) {
                    entity.remove();
                }
            });
        }
    }
}
