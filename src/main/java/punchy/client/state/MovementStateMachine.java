/*
 * One shared instance holds the blend: each client tick checks whether the player sprints and
 * whether the current clip's flags on either arm disable the swing, then moves the blend, which
 * getSprintBlendAlpha returns between ticks.
 */
package punchy.client.state;

import net.minecraft.class_1306;
import net.minecraft.class_310;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyTuningConfig;

/**
 * The sprint arm-swing blend: eases towards 1 while the player sprints and back towards 0 after. A playing
 * trident clip whose entry flags disable the sprint swing holds it at 0.
 */
public final class MovementStateMachine {
    private static final MovementStateMachine INSTANCE = new MovementStateMachine();
    private static final float EASE = 0.35f;

    private float sprintBlend;

    public static MovementStateMachine get() {
        return INSTANCE;
    }

    public void tick(class_310 client) {
        boolean sprinting = client != null && client.field_1724 != null && client.field_1724.method_5624() && !isSprintSwingDisabled();
        // Each tick closes 35% of the gap to the target: sprinting from 0 gives 0.35, then 0.5775,
        // then about 0.725; the blend only approaches 1 and is never snapped to it.
        sprintBlend += ((sprinting ? 1.0f : 0.0f) - sprintBlend) * EASE;
        // Easing down only multiplies the blend by 0.65, so this cutoff lets it settle at exactly
        // 0 instead of shrinking towards it.
        if (sprintBlend < 0.0005f) {
            sprintBlend = 0.0f;
        }
    }

    public float getSprintBlendAlpha() {
        return sprintBlend;
    }

    private static boolean isSprintSwingDisabled() {
        AnimationClip clip = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
        for (class_1306 arm : class_1306.values()) {
            PunchyTuningConfig.CustomFlags flags = TridentStateMachine.getMovementFlagsForClip(clip, arm);
            if (flags != null && flags.disable_sprint_swing) {
                return true;
            }
        }
        return false;
    }
}
