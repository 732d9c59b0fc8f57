// Stand-in for the game's InputUtil (intermediary class_3675), here only for its Key.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    /** A keyboard key or mouse button. */
    public static final class class_306 {
        /** code */
        private final int field_1665;

        public class_306(int code) {
            this.field_1665 = code;
        }

        public int method_1444() {
            return field_1665;
        }
    }
}
