package punchy.client.animation;

import net.minecraft.class_1306;
import net.minecraft.class_3532;

import org.joml.Vector3f;

import punchy.client.animation.data.AnimationClip;
import punchy.client.modelparts.ModelPartsParticleSystem;

/**
 * Plays one clip at a time on the first-person arms, advancing once per client tick. Clips are authored
 * with a "right_arm" and a "left_arm" bone. With an active arm set only that arm is posed, by the
 * "right_arm" bone (mirrored for the left arm); with none, both arms follow their own bones. A stopped or
 * finished clip fades out from the pose it stopped at.
 */
public final class PoseHandler {
    public static final String RIGHT_ARM = "right_arm";
    public static final String LEFT_ARM = "left_arm";
    /**
     * After a stop the weight falls from 1 to 0 over these ticks: 4 ticks is 0.2 s.
     */
    private static final int BLEND_OUT_TICKS = 4;
    /**
     * At 20 ticks a second and speed 1, a 1.0 s clip takes 20 ticks.
     */
    private static final float SECONDS_PER_TICK = 1.0f / 20.0f;

    private AnimationClip clip;
    private float time;
    private float previousTime;
    private float speed = 1.0f;
    private boolean looping;
    private boolean hold;
    private class_1306 activeArm;

    private AnimationClip fading;
    private float fadingTime;
    private class_1306 fadingArm;
    private int fadeLeft;
    private int previousFadeLeft;

    /** Bone rotation in degrees and offset in model pixels. */
    public record BonePose(Vector3f rotation, Vector3f position) {
    }

    /** Starts the clip from its first frame; without restart, the clip already playing carries on. */
    public void play(AnimationClip clip, float speed, boolean restart, boolean hold) {
        // Speed and hold take effect even when the same clip carries on.
        this.speed = speed;
        this.hold = hold;
        if (!restart && clip == this.clip) {
            return;
        }
        this.clip = clip;
        time = 0.0f;
        previousTime = 0.0f;
        // A new clip drops any fade still running; the two are never blended.
        fading = null;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** The arm the clip is limited to; null poses both arms. */
    public void setActiveArm(class_1306 arm) {
        activeArm = arm;
    }

    public boolean isPlaying() {
        return clip != null;
    }

    public AnimationClip getCurrentClip() {
        return clip;
    }

    public float getCurrentTime() {
        return time;
    }

    public void stopImmediateWithBlendOut() {
        // With no clip playing, a fade already running carries on untouched.
        if (clip != null) {
            fading = clip;
            fadingTime = time;
            fadingArm = activeArm;
            fadeLeft = BLEND_OUT_TICKS;
            previousFadeLeft = BLEND_OUT_TICKS;
        }
        clip = null;
    }

    public void tick() {
        // previousFadeLeft is saved first so sampleBone can interpolate the weight. fading is
        // dropped one tick after fadeLeft reaches 0, so weight 0 is still drawn once.
        previousFadeLeft = fadeLeft;
        if (fadeLeft > 0) {
            fadeLeft--;
        } else {
            fading = null;
        }
        if (clip == null) {
            return;
        }
        previousTime = time;
        time += speed * SECONDS_PER_TICK;
        float length = clip.getLength();
        // Capping at the length keeps an overshooting step from queueing events past the clip's
        // end.
        queueParticles(clip, previousTime, Math.min(time, length));
        if (time < length) {
            return;
        }
        // A zero length would make % give NaN, so such a clip holds or stops instead.
        if (looping && length > 0.0f) {
            time %= length;
            // Wrap example: length 1.0, time 1.03 gives 0.03. previousTime takes the wrapped time
            // so the next frame does not sweep back across the whole clip.
            previousTime = time;
            queueParticles(clip, 0.0f, time);
        } else if (hold) {
            // The clip stays playing at its last frame until stopped.
            time = length;
        } else {
            // Clamped so the fade starts from the last frame, not past it.
            time = length;
            stopImmediateWithBlendOut();
        }
    }

    /** The clip's particle events in the time span go to the particle system, for the arm (or arms) it poses. */
    private void queueParticles(AnimationClip clip, float from, float to) {
        for (AnimationClip.ParticleEvent event : clip.particleEventsBetween(from, to)) {
            for (class_1306 arm : class_1306.values()) {
                if (activeArm == null || activeArm == arm) {
                    ModelPartsParticleSystem.queue(arm, event.effect(), event.locator());
                }
            }
        }
    }

    /** The arm's pose at the partial tick, or null when no clip poses that arm. */
    public BonePose sampleArm(class_1306 arm, float partialTicks) {
        // A fade keeps the arm limit it had when stopped, not the current one.
        AnimationClip playing = clip != null ? clip : fading;
        class_1306 limit = clip != null ? activeArm : fadingArm;
        if (playing == null || limit != null && limit != arm) {
            return null;
        }
        BonePose pose = sampleBone(limit != null || arm == class_1306.field_6183 ? RIGHT_ARM : LEFT_ARM, partialTicks);
        if (pose != null && limit == class_1306.field_6182) {
            // A right-arm clip played on the left arm is mirrored across X.
            pose.rotation().set(pose.rotation().x, -pose.rotation().y, -pose.rotation().z);
            pose.position().x = -pose.position().x;
        }
        return pose;
    }

    /** A bone's pose at the partial tick, faded while a stopped clip blends out; null when not animated. */
    public BonePose sampleBone(String bone, float partialTicks) {
        AnimationClip playing = clip != null ? clip : fading;
        if (playing == null) {
            return null;
        }
        // Playing, the time is interpolated between the last two ticks. Fading, it stays frozen at
        // the stop point. Weight example: previousFadeLeft 4, fadeLeft 3, partialTicks 0.5 gives
        // 3.5 / 4 = 0.875.
        float at = clip != null ? class_3532.method_16439(partialTicks, previousTime, time) : fadingTime;
        float weight = clip != null ? 1.0f : class_3532.method_16439(partialTicks, previousFadeLeft, fadeLeft) / BLEND_OUT_TICKS;
        Vector3f rotation = playing.sampleRotation(bone, at);
        Vector3f position = playing.samplePosition(bone, at);
        if (rotation == null && position == null) {
            return null;
        }
        // Scaling both vectors by the weight moves the bone toward no offset. The samples are
        // fresh copies, so mul leaves the keyframes unchanged.
        return new BonePose(rotation == null ? new Vector3f() : rotation.mul(weight), position == null ? new Vector3f() : position.mul(weight));
    }
}
