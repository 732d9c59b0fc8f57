// Stand-in for the game's EntityRenderState (intermediary class_10017).
package net.minecraft;

public class class_10017 {
    /** entity type */
    public class_1299<?> field_58171;
}
