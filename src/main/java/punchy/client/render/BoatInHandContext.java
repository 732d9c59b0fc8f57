package punchy.client.render;

/**
 * Brackets the render of a boat held in hand; pushes nest, so the renders inside can tell they belong to one.
 */
public final class BoatInHandContext {
    private static int depth;

    private BoatInHandContext() {
    }

    public static void push() {
        depth++;
    }

    public static void pop() {
        // An unmatched pop leaves the depth at zero, so it cannot go negative and hide a later
        // push.
        if (depth > 0) {
            depth--;
        }
    }

    public static boolean isActive() {
        return depth > 0;
    }
}
