// Stand-in for the game's Item (intermediary class_1792).
package net.minecraft;

public class class_1792 {
    /** Ticks one use lasts; 0 means the item is not used over time. */
    private final int useDuration;

    public class_1792() {
        this(0);
    }

    public class_1792(int useDuration) {
        this.useDuration = useDuration;
    }

    public int maxUseTime(class_1799 stack, class_1309 user) {
        return useDuration;
    }
}
