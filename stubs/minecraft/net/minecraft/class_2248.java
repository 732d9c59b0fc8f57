// Stand-in for the game's Block (intermediary class_2248).
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState;

    public class_2248(int luminance) {
        this.defaultState = new class_2680(luminance);
    }

    public class_2680 method_9564() {
        return defaultState;
    }
}
