// Stands in for Paper's PlayerProfile: a player's name and id, completed by the profile service.
package com.destroystokyo.paper.profile;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;

public final class PlayerProfile {

    private final String name;
    private final UUID id;

    public PlayerProfile(String name, UUID id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public UUID getId() {
        return id;
    }

    /** Asks the server's profile service; fails when the service cannot be reached. */
    public CompletableFuture<PlayerProfile> update() {
        // Completes at once on the calling thread, whereas Paper runs the lookup asynchronously.
        return Bukkit.getServer().lookupProfile(name);
    }
}
