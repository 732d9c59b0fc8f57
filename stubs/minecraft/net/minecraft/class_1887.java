// Stand-in for the game's Enchantment (intermediary class_1887).
package net.minecraft;

public final class class_1887 {
}
