// Stands in for Paper's PrePlayerAttackEntityEvent: a player left-clicks an entity, before any damage.
package io.papermc.paper.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public final class PrePlayerAttackEntityEvent extends Event {

    private final Player player;
    private final Entity attacked;

    public PrePlayerAttackEntityEvent(Player player, Entity attacked) {
        this.player = player;
        this.attacked = attacked;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getAttacked() {
        return attacked;
    }
}
