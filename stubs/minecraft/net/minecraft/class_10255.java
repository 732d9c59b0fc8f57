// Stand-in for the game's AbstractBoatEntity (intermediary class_10255).
package net.minecraft;

public class class_10255 extends class_1297 {
    public class_10255(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
