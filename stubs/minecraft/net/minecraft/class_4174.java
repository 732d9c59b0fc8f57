// Stand-in for the game's FoodComponent (intermediary class_4174).
package net.minecraft;

public record class_4174(int nutrition, float saturation) {
}
