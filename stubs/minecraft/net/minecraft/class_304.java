// Stand-in for the game's KeyBinding (intermediary class_304): held state and presses not yet handled. A host
// drives it with press and release.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    /** bound key */
    private final class_3675.class_306 field_1655;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        // The category is dropped here; the game's key binding keeps it.
        this.translationKey = translationKey;
        this.field_1655 = new class_3675.class_306(code);
    }

    public boolean method_1434() {
        return pressed;
    }

    public String method_1431() {
        return translationKey;
    }

    /** Whether a press is left to handle; handling it uses it up. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public class_3675.class_306 boundKey() {
        return field_1655;
    }

    public void press() {
        pressed = true;
        timesPressed++;
    }

    public void release() {
        pressed = false;
    }
}
