package punchy.client.render;

import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * The lid of a chest held in hand flaps open while the player falls and shuts again after, moving at a fixed
 * rate over wall-clock time.
 */
public final class InHandLidPhysics {
    private static final float OPEN_PER_SECOND = 4.0f;
    private static final float CLOSE_PER_SECOND = 2.0f;

    private InHandLidPhysics() {
    }

    /** 0 at rest, rising to fully open at a fall speed of 0.6 blocks a tick. */
    public static float computeFallTarget(class_746 player) {
        if (player == null) {
            return 0.0f;
        }
        // Example: falling at 0.1 a tick gives 0, at 0.35 gives 0.5, and at 0.6 or faster gives 1.
        return class_3532.method_15363(((float) -player.method_18798().field_1351 - 0.1f) / 0.5f, 0.0f, 1.0f);
    }

    /** Moves the hand's lid towards the target for the time since its last update; the result is 0..1. */
    public static float updateLid(Map<class_1268, Float> open, Map<class_1268, Long> lastUpdate, class_1268 hand, float target) {
        long now = System.nanoTime();
        Long last = lastUpdate.put(hand, now);
        float dt = last == null ? 0.0f : Math.min(0.1f, (now - last) / 1_000_000_000.0f);
        float current = open.getOrDefault(hand, 0.0f);
        // Opens at 4 a second (fully in 0.25 s) and shuts at 2 a second (0.5 s). The min and max
        // stop exactly at the target without overshoot.
        float next = target > current
            ? Math.min(target, current + OPEN_PER_SECOND * dt)
            : Math.max(target, current - CLOSE_PER_SECOND * dt);
        open.put(hand, next);
        return next;
    }
}
