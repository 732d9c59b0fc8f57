// Stand-in for the game's equipment model loader (intermediary class_10201); only its type is used.
package net.minecraft;

public class class_10201 {
}
