// Stands in for Paper's Player: an online player; what it receives is kept and printed as plain text.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public final class Player extends Entity implements CommandSender {

    private final String name;
    private final boolean op;
    private final List<String> received = new ArrayList<>();

    /** The id is the one an offline-mode server derives from the name. */
    public Player(String name, boolean op, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    /** An op has every permission, others none. */
    @Override
    public boolean hasPermission(String permission) {
        // Paper also grants permissions by attachment and default, not by op alone.
        return op;
    }

    @Override
    public List<String> received() {
        return received;
    }

    public boolean isOnline() {
        return Bukkit.getServer().getPlayerExact(name) == this;
    }

    public float getYaw() {
        return location.getYaw();
    }

    public float getPitch() {
        return location.getPitch();
    }

    @Override
    public void showTitle(Title title) {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        receive("title: " + plain.serialize(title.title()) + " / " + plain.serialize(title.subtitle()));
    }

    public void playSound(Location at, String sound, float volume, float pitch) {
        // Location, volume and pitch are ignored here.
        receive("sound: " + sound);
    }

    /** Moves the player at once and completes true. */
    public CompletableFuture<Boolean> teleportAsync(Location target) {
        // Paper completes later, after loading the target, and may complete false.
        location = target.clone();
        receive("teleport: " + target);
        return CompletableFuture.completedFuture(true);
    }
}
