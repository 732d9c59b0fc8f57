package punchy.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;

/**
 * Per-hand state of the game's use animation while the mod animates a use: whether it is suppressed, the
 * release start (world tick and remaining use ticks when the mod handed the use back) and the crossbow mesh
 * start (remaining ticks the charge is stretched from). Forcing suppresses it for every hand and item.
 */
public final class UseAnimationSuppressor {
    /**
     * A hand missing from this map counts as not suppressed.
     */
    private static final Map<class_1268, Boolean> SUPPRESSED = new EnumMap<>(class_1268.class);
    /**
     * Each value is {world tick, remaining use ticks}; the int is widened so both fit in one long
     * array.
     */
    private static final Map<class_1268, long[]> RELEASE_START = new EnumMap<>(class_1268.class);
    private static final Map<class_1268, Integer> MESH_START = new EnumMap<>(class_1268.class);
    /**
     * Applies to every hand at once, independent of the per-hand entries.
     */
    private static boolean forced;

    private UseAnimationSuppressor() {
    }

    public static void suppress(class_1268 hand) {
        SUPPRESSED.put(hand, true);
    }

    public static boolean isSuppressed(class_1268 hand) {
        return SUPPRESSED.getOrDefault(hand, false);
    }

    public static void force(boolean force) {
        forced = force;
    }

    public static boolean isForced() {
        return forced;
    }

    /** Ends the hand's suppression and drops its release start, so the plain vanilla animation plays. */
    public static void clear(class_1268 hand) {
        // The mesh start is kept here and is dropped only through clearMeshStart.
        SUPPRESSED.remove(hand);
        RELEASE_START.remove(hand);
    }

    /** Ends the suppression and records where the vanilla animation resumes from. */
    public static void setReleaseStart(class_1268 hand, long worldTick, int remainingTicks) {
        SUPPRESSED.remove(hand);
        RELEASE_START.put(hand, new long[] {worldTick, remainingTicks});
    }

    public static void clearReleaseStart() {
        RELEASE_START.clear();
    }

    public static long getReleaseStartTick(class_1268 hand) {
        long[] start = RELEASE_START.get(hand);
        // -1 means no release start is recorded for the hand.
        return start == null ? -1L : start[0];
    }

    public static int getReleaseStartRemainingTicks(class_1268 hand) {
        long[] start = RELEASE_START.get(hand);
        return start == null ? -1 : (int) start[1];
    }

    public static void setMeshStart(class_1268 hand, int remainingTicks) {
        MESH_START.put(hand, remainingTicks);
    }

    public static void clearMeshStart(class_1268 hand) {
        MESH_START.remove(hand);
    }

    public static void clearMeshStart() {
        MESH_START.clear();
    }

    public static int getMeshStartRemainingTicks(class_1268 hand) {
        // -1 when no mesh start is set for the hand.
        return MESH_START.getOrDefault(hand, -1);
    }
}
