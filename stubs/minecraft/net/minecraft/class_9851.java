// Stand-in for the game's TriState (intermediary class_9851), as the texture filter's switch.
package net.minecraft;

/**
 * Only two constants here; the game's TriState also has a third, default state.
 */
public enum class_9851 {
    /** true: linear filtering */
    field_52394,
    /** false */
    field_52395
}
