// Stand-in for the game's Model (intermediary class_3879): a tree of model parts under a root.
package net.minecraft;

public class class_3879 {
    /** root */
    protected final class_630 field_54014;

    public class_3879(class_630 root) {
        this.field_54014 = root;
    }

    public final class_630 method_63512() {
        return field_54014;
    }
}
