// Stands in for Paper's Entity: something with an id and a place in a world, valid until removed.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {

    private final UUID id;
    private final PersistentDataContainer data = new PersistentDataContainer();
    protected Location location;
    private boolean valid = true;

    protected Entity(UUID id, Location location) {
        this.id = id;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public boolean isValid() {
        // Only remove() clears this here; Paper's is also false for dead or unloaded entities.
        return valid;
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public void remove() {
        remove(EntityRemoveEvent.Cause.PLUGIN);
    }

    /** Host: takes the entity out of its world for the cause, then calls EntityRemoveEvent. */
    public void remove(EntityRemoveEvent.Cause cause) {
        if (!valid) return;
        valid = false;
        getWorld().getEntities().remove(this);
        System.out.println("[server] Removed " + this + " (" + cause + ")");
        Bukkit.getServer().getPluginManager().callEvent(new EntityRemoveEvent(this, cause));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + id + " at " + location;
    }
}
