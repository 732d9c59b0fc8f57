// Stand-in for the game's EntityStatuses (intermediary class_6024).
package net.minecraft;

public final class class_6024 {
    /** block with shield */
    public static final byte field_29997 = 29;

    private class_6024() {
    }
}
