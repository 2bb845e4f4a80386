// Stands in for Paper's PersistentDataContainer: typed values kept on an entity under keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        return type.holds(values.get(key));
    }

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        // The type is ignored here; Paper stores the value converted by it.
        values.put(key, value);
    }
}
