package punchy.client.render;

import com.google.gson.JsonElement;

import java.util.List;

import net.minecraft.class_1799;

import punchy.config.PunchyTuningConfig;

/**
 * Per-item physics tuning of held models: the configured bone physics and particle emitters, and the pendulum
 * modes and limits bone physics uses.
 */
public final class ToolTuning {
    private ToolTuning() {
    }

    public enum PhysicsMode {
        NONE,
        /** swings about the bone's X axis under the hand's motion */
        SWING
    }

    /** Swing limits in degrees; a null limit is not set. */
    public static final class PhysicsSettings {
        /**
         * limitDeg covers whichever directional limit is null; with all three null,
         * PendulumPhysics uses 90°.
         */
        public Float limitDeg;
        public Float limitDegUp;
        public Float limitDegDown;

        /**
         * The fields are immutable Floats, so the copy can be changed without touching this one.
         */
        public PhysicsSettings copy() {
            PhysicsSettings copy = new PhysicsSettings();
            copy.limitDeg = limitDeg;
            copy.limitDegUp = limitDegUp;
            copy.limitDegDown = limitDegDown;
            return copy;
        }
    }

    /**
     * The configured bone-physics JSON for the stack, as PunchyTuningConfig returns it.
     */
    public static JsonElement getSpecificBonePhysics(class_1799 stack) {
        return PunchyTuningConfig.getBonePhysics(stack);
    }

    /** Particle effects configured for the stack, as effect@bone. */
    public static List<String> getParticleEmitters(class_1799 stack) {
        return PunchyTuningConfig.getParticleEmitters(stack);
    }
}
