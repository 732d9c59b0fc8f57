// Stand-in for the game's BoatItem (intermediary class_1749).
package net.minecraft;

public class class_1749 extends class_1792 {
    /** the entity type a boat item places */
    private final class_1299<? extends class_10255> field_54469;

    public class_1749(class_1299<? extends class_10255> type) {
        this.field_54469 = type;
    }
}
