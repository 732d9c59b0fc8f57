// Stand-in for the game's ItemStack (intermediary class_1799): an item with data components and enchantments.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    private static final class_1792 AIR = new class_1792();
    public static final class_1799 field_8037 = new class_1799(AIR);

    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new HashMap<>();
    /** Enchantment levels, which the game keeps in a component. */
    public final Map<class_6880<class_1887>, Integer> enchantments = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /**
     * This stub has no count; the game's stack is also empty when its count is zero.
     */
    public boolean method_7960() {
        return item == AIR;
    }

    public class_1792 method_7909() {
        return item;
    }

    /** Ticks a use of this stack lasts. */
    public int method_7935(class_1309 user) {
        return method_7960() ? 0 : item.maxUseTime(this, user);
    }

    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item);
        copy.components.putAll(components);
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    /** Same item and same components. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.item == b.item && a.components.equals(b.components) && a.enchantments.equals(b.enchantments);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> void set(class_9331<T> type, T value) {
        components.put(type, value);
    }
}
