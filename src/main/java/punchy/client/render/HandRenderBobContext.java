package punchy.client.render;

/**
 * The view bob the game applied before the first-person hand pass: the walk phase and bob amplitude its
 * view-bob step used, recorded by a hook on that step. The hand pass takes the sample recorded since the
 * last pass and keeps it until the pass ends.
 */
public final class HandRenderBobContext {
    private static boolean pending;
    private static float pendingWalkDist;
    private static float pendingBob;
    private static boolean hasSample;
    private static float lastWalkDist;
    private static float lastBob;

    private HandRenderBobContext() {
    }

    /**
     * A later record before the next pass overwrites this one; only the newest sample reaches the
     * pass.
     */
    public static void record(float walkDist, float bob) {
        pendingWalkDist = walkDist;
        pendingBob = bob;
        pending = true;
    }

    public static void begin() {
        // Clearing pending makes a pass with no new record report no sample rather than reuse the
        // last frame's.
        hasSample = pending;
        lastWalkDist = pendingWalkDist;
        lastBob = pendingBob;
        pending = false;
    }

    public static void end() {
        // The last values stay readable but mean nothing until the next begin with a sample.
        hasSample = false;
    }

    public static boolean hasBobSample() {
        return hasSample;
    }

    public static float getLastWalkDist() {
        return lastWalkDist;
    }

    public static float getLastBob() {
        return lastBob;
    }
}
