// Stand-in for the game's Perspective (intermediary class_5498): the camera mode.
package net.minecraft;

/**
 * No third-person front view, which the game has.
 */
public enum class_5498 {
    /** first person */
    field_26664,
    /** third person, from behind */
    field_26665;

    public boolean method_31034() {
        return this == field_26664;
    }
}
