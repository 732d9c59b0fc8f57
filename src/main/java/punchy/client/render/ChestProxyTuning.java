package punchy.client.render;

import java.util.EnumMap;
import java.util.Map;

/**
 * Where the separately drawn chest of a chest boat or chest raft sits: offsets in blocks, rotations in degrees
 * and a uniform scale, applied after the chest pose.
 */
public final class ChestProxyTuning {
    /**
     * Both kinds are present, so get never returns null for either. The profiles differ only in Y:
     * the raft chest sits 0.1875 blocks (3 pixels) higher. Both draw the chest at three quarters
     * size.
     */
    private static final Map<Kind, Profile> PROFILES = new EnumMap<>(Map.of(
        Kind.BOAT, new Profile(-0.375f, -0.3125f, -0.875f, 0.0f, 0.0f, 0.0f, 0.75f),
        Kind.RAFT, new Profile(-0.375f, -0.125f, -0.875f, 0.0f, 0.0f, 0.0f, 0.75f)));

    private ChestProxyTuning() {
    }

    public enum Kind {
        BOAT,
        RAFT
    }

    public static final class Profile {
        public final float offX;
        public final float offY;
        public final float offZ;
        public final float rotX;
        public final float rotY;
        public final float rotZ;
        public final float scale;

        Profile(float offX, float offY, float offZ, float rotX, float rotY, float rotZ, float scale) {
            this.offX = offX;
            this.offY = offY;
            this.offZ = offZ;
            this.rotX = rotX;
            this.rotY = rotY;
            this.rotZ = rotZ;
            this.scale = scale;
        }
    }

    public static Profile get(Kind kind) {
        return PROFILES.get(kind);
    }
}
