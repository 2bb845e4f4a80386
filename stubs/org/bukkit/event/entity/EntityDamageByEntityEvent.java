// Stands in for Paper's EntityDamageByEntityEvent: damage dealt by another entity, which reaches the
// handlers of EntityDamageEvent too.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public final class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity entity) {
        super(entity);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }

    @Override
    public boolean reaches(Class<?> handlerType) {
        return handlerType == EntityDamageEvent.class || super.reaches(handlerType);
    }
}
