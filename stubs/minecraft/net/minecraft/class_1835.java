// Stand-in for the game's TridentItem (intermediary class_1835).
package net.minecraft;

public class class_1835 extends class_1792 {
    public class_1835() {
        super(72000);
    }
}
