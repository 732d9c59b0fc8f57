// Stand-in for the game's DataComponentTypes (intermediary class_9334).
package net.minecraft;

public final class class_9334 {
    /** axolotl variant */
    /** food */
    public static final class_9331<class_4174> field_50075 = new class_9331<>("food");
    public static final class_9331<class_5762.class_5767> field_56140 = new class_9331<>("axolotl/variant");

    private class_9334() {
    }
}
