// Stand-in for the game's Camera (intermediary class_4184).
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    /** rotation */
    private final Quaternionf field_21518 = new Quaternionf();

    public Quaternionf method_23767() {
        return field_21518;
    }
}
