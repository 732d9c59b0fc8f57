// Stand-in for the game's BoatEntityRenderState (intermediary class_10004).
package net.minecraft;

public class class_10004 extends class_10017 {
    /** yaw */
    public float field_53274;
    /** bubble wobble */
    public float field_53278;
}
