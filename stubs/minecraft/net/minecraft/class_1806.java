// Stand-in for the game's FilledMapItem (intermediary class_1806).
package net.minecraft;

public class class_1806 extends class_1792 {
}
