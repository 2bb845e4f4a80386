// Stands in for Paper's PlayerInteractAtEntityEvent: a right-click at a point on an entity, with
// handlers of its own.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public final class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {

    /**
     * No clicked point is kept; Paper's event has getClickedPosition.
     */
    public PlayerInteractAtEntityEvent(Player player, Entity clicked, EquipmentSlot hand) {
        super(player, clicked, hand);
    }
}
