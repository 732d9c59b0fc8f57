// Stand-in for the game's PlayerInventory (intermediary class_1661): the hotbar and its selected slot.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    /**
     * Nine hotbar slots only; the game's main inventory has thirty-six.
     */
    public final class_1799[] main = new class_1799[9];
    public int selected;

    public class_1661() {
        Arrays.fill(main, class_1799.field_8037);
    }

    public int method_67532() {
        return selected;
    }
}
