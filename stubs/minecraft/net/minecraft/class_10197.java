// Stand-in for the game's EquipmentRenderer (intermediary class_10197): holds its equipment model lookup.
package net.minecraft;

public class class_10197 {
    private final class_10201 field_54179 = new class_10201();
}
