// Stand-in for the game's ShieldItem (intermediary class_1819).
package net.minecraft;

public class class_1819 extends class_1792 {
    public class_1819() {
        super(72000);
    }
}
