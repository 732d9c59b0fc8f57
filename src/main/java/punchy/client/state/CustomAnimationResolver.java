package punchy.client.state;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import punchy.client.animation.AnimationIntentCoordinator;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyTuningConfig;

/**
 * Resolves the clip an item's configured animation entry names, and plays clips with an entry's settings.
 */
public final class CustomAnimationResolver {
    /** Action of the trigger key's configured entry. */
    public static final String TRIGGER_ACTION = "trigger";

    private CustomAnimationResolver() {
    }

    /** A resolved clip (null when none) and the entry it was resolved with. */
    public record ClipLookup(AnimationClip clip, PunchyTuningConfig.CustomAnimationEntry entry) {
    }

    public static PunchyTuningConfig.CustomAnimationEntry findEntry(class_1799 stack, String action) {
        return PunchyTuningConfig.getEntry(stack, action);
    }

    /**
     * The entry's named clip, or when there is none or it does not resolve, the clip of the action itself
     * (the item type's own clip). The entry's mix option is preferred over the stack's.
     */
    public static ClipLookup resolveNamedOrTypeFallback(class_1799 stack, String action,
                                                       PunchyTuningConfig.CustomAnimationEntry entry, class_310 client, class_1268 hand) {
        // The entry's option wins only when it is set; otherwise the item's own option is used,
        // which may also be null.
        String option = entry != null && entry.mix_preferred_option != null
            ? entry.mix_preferred_option : PunchyTuningConfig.getMixPreferredOptionForStack(stack);
        // A null entry or an entry without a clip name goes straight to the action's clip.
        AnimationClip clip = entry == null || entry.clip == null ? null : PunchyAnimationManager.resolveHandedClip(entry.clip, client, hand, option);
        if (clip == null) {
            // The fallback uses the same option, so a configured variant is still preferred. It
            // may stay null, and then requestPlay plays nothing.
            clip = PunchyAnimationManager.resolveHandedClip(action, client, hand, option);
        }
        return new ClipLookup(clip, entry);
    }

    /** Plays the clip at the multiplier times the entry's speed; without restart a playing clip carries on. */
    public static void playConfiguredClip(AnimationClip clip, PunchyTuningConfig.CustomAnimationEntry entry, float speedMultiplier,
                                          boolean restart, boolean holdOnLastFrame) {
        // An entry speed of 0 or below counts as 1. For example, multiplier 1.5 with entry speed 2
        // gives 3, and with entry speed 0 it gives 1.5.
        float speed = speedMultiplier * (entry != null && entry.speed > 0.0f ? entry.speed : 1.0f);
        PunchyAnimationManager.POSE_HANDLER.play(clip, speed, restart, holdOnLastFrame);
    }

    /** Plays the trigger entry's clip of the item in the trigger's hand, if the item has one. */
    public static void playTrigger(class_310 client, class_1268 hand) {
        class_1799 stack = client.field_1724.method_5998(hand);
        PunchyTuningConfig.CustomAnimationEntry entry = findEntry(stack, TRIGGER_ACTION);
        // An item without a trigger entry plays nothing, even if the trigger action has a type
        // clip.
        if (entry != null) {
            requestPlay(AnimationIntentCoordinator.Source.TRIGGER, client, hand, resolveNamedOrTypeFallback(stack, TRIGGER_ACTION, entry, client, hand),
                null);
        }
    }

    /**
     * Asks to play the looked-up clip for the hand, on its arm (or both arms when the clip is dual-handed), from
     * its first frame; it loops as the given flag says, or as the clip itself says when that is null.
     */
    public static void requestPlay(AnimationIntentCoordinator.Source source, class_310 client, class_1268 hand, ClipLookup lookup, Boolean looping) {
        AnimationClip clip = lookup.clip();
        // No request is made, so whatever was requested earlier stays as it is.
        if (clip == null) {
            return;
        }
        // The arm is chosen now, with the clip checked at time 0; null stands for both arms.
        class_1306 arm = PunchyAnimationManager.isDualHandedActive(client, clip, 0f) ? null : PunchyAnimationManager.getUseArm(client, hand);
        // The coordinator may hold the request back, so hand, arm and looping are captured as they
        // are at this point.
        AnimationIntentCoordinator.request(source, () -> {
            PunchyAnimationManager.setSourceHand(client, hand);
            PunchyAnimationManager.POSE_HANDLER.setActiveArm(arm);
            PunchyAnimationManager.POSE_HANDLER.setLooping(looping != null ? looping : clip.isLooping());
            // Restart is always on, so a granted request starts from the first frame.
            playConfiguredClip(clip, lookup.entry(), PunchyAnimationManager.clipSpeedMultiplier(clip), true, clip.isHoldOnLastFrame());
        });
    }
}
