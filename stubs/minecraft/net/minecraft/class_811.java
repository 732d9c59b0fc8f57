// Stand-in for the game's ItemDisplayContext (intermediary class_811).
package net.minecraft;

/**
 * There is no NONE context, which the game has.
 */
public enum class_811 {
    /** third person, left hand */
    field_4323,
    /** third person, right hand */
    field_4320,
    /** first person, left hand */
    field_4321,
    /** first person, right hand */
    field_4322,
    /** head */
    field_4316,
    /** gui */
    field_4317,
    /** ground */
    field_4318,
    /** fixed */
    field_4319
}
