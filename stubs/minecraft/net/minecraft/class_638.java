// Stand-in for the game's ClientWorld (intermediary class_638): the client's level, with its registries.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_5455 registries = new class_5455();

    public class_5455 method_30349() {
        return registries;
    }
}
