// Stand-in for the game's AbstractClientPlayerEntity (intermediary class_742).
package net.minecraft;

public class class_742 extends class_1657 {
    /** distance moved, and its value on the previous tick */
    public float field_53039;
    public float field_53038;

    public class_742(class_638 world) {
        super(world);
    }
}
