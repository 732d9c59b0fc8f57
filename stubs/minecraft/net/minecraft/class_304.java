// Stand-in for the game's KeyBinding (intermediary class_304): held state and presses not yet handled. A host
// drives it with press and release.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final String category;
    private final int code;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    public boolean method_1434() {
        return pressed;
    }

    public String method_1431() {
        return translationKey;
    }

    public int code() {
        return code;
    }

    public void press() {
        pressed = true;
        timesPressed++;
    }

    public void release() {
        pressed = false;
    }
}
