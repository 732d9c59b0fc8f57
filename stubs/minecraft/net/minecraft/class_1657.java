// Stand-in for the game's PlayerEntity (intermediary class_1657): the main hand is the selected hotbar slot.
package net.minecraft;

public class class_1657 extends class_1309 {
    /** fishing hook */
    private class_1536 field_7513;
    private final class_1661 inventory = new class_1661();
    /** stride distance, and its value on the previous tick */
    public float field_7483;
    public float field_7505;

    public class_1657(class_1937 world) {
        // The type is null here; the game's players have the player entity type.
        super(null, world);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.main[inventory.selected];
    }

    @Override
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            inventory.main[inventory.selected] = stack;
        } else {
            super.setStackInHand(hand, stack);
        }
    }
}
