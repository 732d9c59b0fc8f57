// Stand-in for the game's MinecartItem (intermediary class_1808).
package net.minecraft;

public class class_1808 extends class_1792 {
    /** the entity type a minecart item places */
    private final class_1299<? extends class_1688> field_8897;

    public class_1808(class_1299<? extends class_1688> type) {
        this.field_8897 = type;
    }
}
