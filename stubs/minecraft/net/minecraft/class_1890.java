// Stand-in for the game's EnchantmentHelper (intermediary class_1890).
package net.minecraft;

public final class class_1890 {
    private class_1890() {
    }

    /** Level of the enchantment on the stack, 0 when absent. */
    public static int method_8225(class_6880<class_1887> enchantment, class_1799 stack) {
        return stack.enchantments.getOrDefault(enchantment, 0);
    }
}
