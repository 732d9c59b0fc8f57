// Stand-in for the game's BipedEntityModel (intermediary class_572); only its type is used.
package net.minecraft;

public class class_572<T> {
}
