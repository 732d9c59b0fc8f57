// Stand-in for the game's AxolotlEntity (intermediary class_5762), here only for its Variant.
package net.minecraft;

public class class_5762 {
    private class_5762() {
    }

    /** Axolotl variant. */
    public enum class_5767 {
        LUCY("lucy"), WILD("wild"), GOLD("gold"), CYAN("cyan"), BLUE("blue");

        private final String id;

        class_5767(String id) {
            this.id = id;
        }

        /** serialized name */
        public String method_15434() {
            return id;
        }

        /** name */
        public String method_33238() {
            return id;
        }
    }
}
