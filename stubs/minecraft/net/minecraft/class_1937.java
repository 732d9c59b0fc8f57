// Stand-in for the game's World (intermediary class_1937): its clock.
package net.minecraft;

public class class_1937 implements class_1922 {
    public long time;

    public long method_8510() {
        return time;
    }
}
