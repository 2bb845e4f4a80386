/*
 * Keeps each player's cooldown expiry time in memory and either reports the whole seconds still
 * left or, when none remain, starts a fresh cooldown.
 */
package me.selvolix.spawn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Cooldowns {

    private final Map<UUID, Long> readyAt = new HashMap<>();

    /** @return 0 if the player may use the command now, otherwise the seconds remaining */
    public long tryUse(UUID uuid, long cooldownSeconds) {
        if (cooldownSeconds <= 0) return 0;
        long now = System.currentTimeMillis();
        // When more than 512 entries are stored, expired ones are dropped so the map stays
        // bounded.
        if (readyAt.size() > 512) {
            readyAt.values().removeIf(expiry -> expiry <= now);
        }
        Long expiry = readyAt.get(uuid);
        if (expiry != null && expiry > now) {
            // Rounds up, e.g. 1200 ms left gives (1200 + 999) / 1000 = 2 seconds.
            return (expiry - now + 999L) / 1000L;
        }
        readyAt.put(uuid, now + cooldownSeconds * 1000L);
        return 0;
    }
}
