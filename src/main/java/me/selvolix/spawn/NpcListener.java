/*
 * Makes the spawn NPC behave as a button. Each right click, attack or player damage on an entity
 * NpcManager recognises is cancelled and turned into a random-teleport request. A 300 ms
 * per-player window drops the repeats that one physical click can raise across these events. It
 * also queues a respawn when the NPC is destroyed and passes newly loaded entities to NpcManager
 * to delete stale copies. A player's last click time is forgotten on quit.
 */
package me.selvolix.spawn;

import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;

public final class NpcListener implements Listener {

    /**
     * E.g. clicks at t=1000, 1200 and 1300 ms: the first is handled, 1200 is dropped, and 1300 is
     * handled because 1300 - 1000 = 300 is not below the limit.
     */
    private static final long CLICK_DEDUPE_MS = 300;

    private final MacwSpawnPlugin plugin;
    private final NpcManager npc;
    private final Map<UUID, Long> lastClick = new HashMap<>();

    public NpcListener(MacwSpawnPlugin plugin) {
        this.plugin = plugin;
        this.npc = plugin.npc();
    }

    private void click(Player player) {
        long now = System.currentTimeMillis();
        Long last = lastClick.get(player.getUniqueId());
        // A dropped click does not refresh the stored time, so the window always counts from the
        // last handled click.
        if (last != null && now - last < CLICK_DEDUPE_MS) return;
        lastClick.put(player.getUniqueId(), now);
        plugin.rtp().request(player);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEntityEvent event) {
        if (!npc.isNpc(event.getRightClicked())) return;
        // The event is cancelled for both hands, but only the main-hand event triggers a request.
        event.setCancelled(true);
        // PlayerInteractEntityEvent fires for each hand, so only handle the main hand once.
        if (event.getHand() == EquipmentSlot.HAND) {
            click(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteractAt(PlayerInteractAtEntityEvent event) {
        if (!npc.isNpc(event.getRightClicked())) return;
        event.setCancelled(true);
        if (event.getHand() == EquipmentSlot.HAND) {
            click(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPreAttack(PrePlayerAttackEntityEvent event) {
        if (!npc.isNpc(event.getAttacked())) return;
        // Attack events carry no hand, so every one that reaches here counts as a click.
        event.setCancelled(true);
        click(event.getPlayer());
    }

    /**
     * HIGHEST priority applies the cancel after most other listeners; damage not caused by a
     * player, such as fire or falling, is only cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDamage(EntityDamageEvent event) {
        if (!npc.isNpc(event.getEntity())) return;
        event.setCancelled(true);
        if (event instanceof EntityDamageByEntityEvent damage
                && damage.getDamager() instanceof Player player) {
            click(player);
        }
    }

    /**
     * MONITOR priority reacts after every other listener has run.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onRemove(EntityRemoveEvent event) {
        if (!npc.isNpc(event.getEntity())) return;
        // Only these causes queue a respawn; every other removal cause leaves the NPC gone.
        switch (event.getCause()) {
            case DEATH, DESPAWN, EXPLODE, HIT, OUT_OF_WORLD -> npc.queueRespawn();
            default -> { }
        }
    }

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        // All loaded entities are passed; NpcManager does the filtering.
        npc.cleanOrphans(event.getEntities());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removing the entry on quit keeps the map limited to players who have clicked since
        // joining.
        lastClick.remove(event.getPlayer().getUniqueId());
    }
}
