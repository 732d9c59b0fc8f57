// Stand-in for the game's Registry (intermediary class_2378): values by id, and their entries.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, class_6880<T>> entries = new LinkedHashMap<>();

    public class_6880<T> register(class_2960 id, T value) {
        class_6880<T> entry = new class_6880<>(value);
        entries.put(id, entry);
        return entry;
    }

    /** Id of a registered value; null when it is not registered. */
    public class_2960 method_10221(T value) {
        for (Map.Entry<class_2960, class_6880<T>> entry : entries.entrySet()) {
            if (entry.getValue().value() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    public T method_63535(class_2960 id) {
        class_6880<T> entry = entries.get(id);
        return entry == null ? null : entry.value();
    }

    /** The entry under the key, which must be registered. */
    public class_6880<T> method_46747(class_5321<T> key) {
        class_6880<T> entry = entries.get(key.value());
        if (entry == null) {
            throw new IllegalStateException("Missing registry entry " + key.value());
        }
        return entry;
    }
}
