// Stand-in for the game's AbstractBoatEntityModel (intermediary class_10261): rocks the hull with the state.
package net.minecraft;

public class class_10261 extends class_583<class_10004> {
    public class_10261(class_630 root) {
        super(root);
    }

    @Override
    public void method_2819(class_10004 state) {
        method_64516(state);
    }

    /** Sets the angles: the hull tilts with the state's bubble wobble. */
    public void method_64516(class_10004 state) {
        field_54014.field_3674 = state.field_53278 * (float) (Math.PI / 180.0);
    }
}
