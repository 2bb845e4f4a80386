// Stands in for Paper's Mannequin: a player-shaped entity that keeps the profile, name, description
// and flags set on it.
package org.bukkit.entity;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;

/**
 * Keeps the profile, name and description in fields and each flag in a map that nothing here
 * reads; on Paper the same setters change how the entity looks, moves, takes damage and is saved.
 */
public final class Mannequin extends Entity {

    private ResolvableProfile profile;
    private Component customName;
    private Component description;
    private final Map<String, Object> flags = new HashMap<>();

    public Mannequin(Location location) {
        super(UUID.randomUUID(), location);
    }

    public ResolvableProfile getProfile() {
        return profile;
    }

    public void setProfile(ResolvableProfile profile) {
        this.profile = profile;
    }

    public void customName(Component customName) {
        this.customName = customName;
    }

    public void setDescription(Component description) {
        this.description = description;
    }

    public void setCustomNameVisible(boolean visible) {
        flags.put("custom-name-visible", visible);
    }

    public void setBodyYaw(float bodyYaw) {
        flags.put("body-yaw", bodyYaw);
    }

    public void setImmovable(boolean immovable) {
        flags.put("immovable", immovable);
    }

    public void setAI(boolean ai) {
        flags.put("ai", ai);
    }

    public void setGravity(boolean gravity) {
        flags.put("gravity", gravity);
    }

    public void setInvulnerable(boolean invulnerable) {
        flags.put("invulnerable", invulnerable);
    }

    public void setSilent(boolean silent) {
        flags.put("silent", silent);
    }

    public void setPersistent(boolean persistent) {
        flags.put("persistent", persistent);
    }

    public void setRemoveWhenFarAway(boolean remove) {
        flags.put("remove-when-far-away", remove);
    }

    public void setCanPickupItems(boolean pickup) {
        flags.put("can-pickup-items", pickup);
    }

    @Override
    public String toString() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        return super.toString() + " named " + (customName == null ? "nothing" : plain.serialize(customName))
                + (description == null ? "" : " (" + plain.serialize(description) + ")");
    }
}
