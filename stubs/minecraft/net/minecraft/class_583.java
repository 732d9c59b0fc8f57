// Stand-in for the game's EntityModel (intermediary class_583): a model posed from a render state.
package net.minecraft;

public abstract class class_583<S extends class_10017> extends class_3879 {
    protected class_583(class_630 root) {
        super(root);
    }

    /** Poses the parts for the state. */
    public abstract void method_2819(S state);
}
