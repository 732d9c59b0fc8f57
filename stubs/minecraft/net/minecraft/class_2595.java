// Stand-in for the game's ChestBlockEntity (intermediary class_2595): a chest whose lid can open.
package net.minecraft;

public class class_2595 extends class_2586 {
    /** Lid openness from 0 (shut) to 1 (open). */
    public float openness;

    public class_2595(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    /** Lid openness at a partial tick. */
    public float method_11274(float tickDelta) {
        // Tick delta ignored here; the game interpolates lid openness.
        return openness;
    }
}
