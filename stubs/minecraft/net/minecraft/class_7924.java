// Stand-in for the game's RegistryKeys (intermediary class_7924).
package net.minecraft;

public final class class_7924 {
    /** the enchantment registry */
    public static final class_5321<class_2378<class_1887>> field_41265 = class_5321.of("root", "enchantment");

    private class_7924() {
    }
}
