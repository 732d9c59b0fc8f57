// Stand-in for the game's Registries (intermediary class_7923): the built-in registries a host fills.
package net.minecraft;

public final class class_7923 {
    /** entity types */
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();
    /** items */
    public static final class_2378<class_1792> field_41178 = new class_2378<>();

    private class_7923() {
    }
}
