// Stands in for Paper's EntityRemoveEvent: an entity has left its world, for a cause.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public final class EntityRemoveEvent extends Event {

    /**
     * Paper's Cause has more values, such as UNLOAD and DISCARD.
     */
    public enum Cause { DEATH, DESPAWN, EXPLODE, HIT, OUT_OF_WORLD, PLUGIN }

    private final Entity entity;
    private final Cause cause;

    public EntityRemoveEvent(Entity entity, Cause cause) {
        this.entity = entity;
        this.cause = cause;
    }

    public Entity getEntity() {
        return entity;
    }

    public Cause getCause() {
        return cause;
    }
}
