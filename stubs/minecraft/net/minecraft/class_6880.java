// Stand-in for the game's RegistryEntry (intermediary class_6880): a registered value, compared by identity.
package net.minecraft;

public final class class_6880<T> {
    private final T value;

    public class_6880(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }
}
