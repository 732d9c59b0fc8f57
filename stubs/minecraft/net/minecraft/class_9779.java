// Stand-in for the game's RenderTickCounter (intermediary class_9779): the partial tick of the frame.
package net.minecraft;

public class class_9779 {
    public float tickProgress;

    /**
     * The flag is ignored here; in the game it decides whether frozen ticking changes the result.
     */
    public float method_60637(boolean ignoreFreeze) {
        return tickProgress;
    }
}
