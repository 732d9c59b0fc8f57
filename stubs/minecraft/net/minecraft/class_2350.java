// Stand-in for the game's Direction (intermediary class_2350): the six faces of a block.
package net.minecraft;

public enum class_2350 {
    /** down */
    field_11033(0, -1, 0),
    /** up */
    field_11036(0, 1, 0),
    /** north */
    field_11043(0, 0, -1),
    /** south */
    field_11035(0, 0, 1),
    /** west */
    field_11039(-1, 0, 0),
    /** east */
    field_11034(1, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    class_2350(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10148() {
        return x;
    }

    public int method_10164() {
        return y;
    }

    public int method_10165() {
        return z;
    }
}
