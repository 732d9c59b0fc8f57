package punchy.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Per-hand lag of a held boat behind the player's vertical motion: it rises while the player falls and settles
 * back once the fall ends, eased over wall-clock time.
 */
public final class InHandFallPhysics {
    private static final float RESPONSE_PER_SECOND = 8.0f;
    private static final Map<class_1268, Float> OFFSET = new EnumMap<>(class_1268.class);
    private static final Map<class_1268, Long> LAST_UPDATE = new EnumMap<>(class_1268.class);

    private InHandFallPhysics() {
    }

    public static float update(class_746 player, class_1268 hand) {
        // Target is the downward speed in blocks a tick, clamped to 0..1; rising or standing gives
        // 0.
        float target = player == null ? 0.0f : class_3532.method_15363((float) -player.method_18798().field_1351, 0.0f, 1.0f);
        long now = System.nanoTime();
        Long last = LAST_UPDATE.put(hand, now);
        // The first update has no elapsed time, so the offset stays put. Gaps are capped at 0.1 s,
        // so a stall moves it at most 80% of the way.
        float dt = last == null ? 0.0f : Math.min(0.1f, (now - last) / 1_000_000_000.0f);
        float offset = OFFSET.getOrDefault(hand, 0.0f);
        // Example: at 60 frames a second dt ≈ 0.0167, so each frame closes about 13% of the gap to
        // the target.
        offset += (target - offset) * Math.min(1.0f, dt * RESPONSE_PER_SECOND);
        // Snaps the tail of the ease to exactly zero so the boat comes fully to rest.
        if (Math.abs(offset) < 1.0e-4f) {
            offset = 0.0f;
        }
        OFFSET.put(hand, offset);
        return offset;
    }
}
