// Stand-in for the game's Arm (intermediary class_1306).
package net.minecraft;

public enum class_1306 {
    /** left */
    field_6182,
    /** right */
    field_6183
}
