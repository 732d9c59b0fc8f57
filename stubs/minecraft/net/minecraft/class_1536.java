// Stand-in for the game's FishingBobberEntity (intermediary class_1536).
package net.minecraft;

public class class_1536 extends class_1297 {
    public class_1536(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
