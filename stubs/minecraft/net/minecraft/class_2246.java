// Stand-in for the game's Blocks (intermediary class_2246).
package net.minecraft;

public final class class_2246 {
    /** chest */
    public static final class_2248 field_10034 = new class_2248(0);

    private class_2246() {
    }
}
