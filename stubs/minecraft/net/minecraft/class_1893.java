// Stand-in for the game's Enchantments (intermediary class_1893): keys of the enchantment registry.
package net.minecraft;

public final class class_1893 {
    /** riptide */
    public static final class_5321<class_1887> field_9104 = class_5321.of("enchantment", "riptide");
    /** loyalty */
    public static final class_5321<class_1887> field_9120 = class_5321.of("enchantment", "loyalty");

    private class_1893() {
    }
}
