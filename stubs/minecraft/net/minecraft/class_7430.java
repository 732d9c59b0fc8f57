// Stand-in for the game's GoatHornItem (intermediary class_7430): a use lasts 140 ticks.
package net.minecraft;

public class class_7430 extends class_1792 {
    public class_7430() {
        super(140);
    }
}
