// Stand-in for the game's CrossbowItem (intermediary class_1764): a use lasts the pull time plus 3 ticks.
package net.minecraft;

public class class_1764 extends class_1792 {
    /** Whether a projectile is loaded, which the game keeps in a component. */
    public static final class_9331<Boolean> CHARGED = new class_9331<>("charged_projectiles");
    private static final int PULL_TIME = 25;

    /** Whether the crossbow is charged. */
    public static boolean method_7781(class_1799 stack) {
        return Boolean.TRUE.equals(stack.method_58694(CHARGED));
    }

    /** Ticks to fully charge. */
    public static int method_7775(class_1799 stack, class_1309 user) {
        // Fixed in this stub; the game shortens it with Quick Charge.
        return PULL_TIME;
    }

    @Override
    public int maxUseTime(class_1799 stack, class_1309 user) {
        return method_7775(stack, user) + 3;
    }
}
