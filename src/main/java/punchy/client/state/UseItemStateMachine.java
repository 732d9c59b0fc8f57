package punchy.client.state;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_7430;

import punchy.client.animation.AnimationIntentCoordinator;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.client.render.UseAnimationSuppressor;

/**
 * Plays the use clips of bows, crossbows and goat horns, and suppresses the game's use animation of a hand
 * while the mod's use clip for it plays (the trident's included). When the clip ends while the item is still
 * in use, the hand is handed back from that moment on; when the use ends, everything is cleared.
 */
public final class UseItemStateMachine {
    /**
     * Any of these playing for the hand counts as the mod's own clip, including use_trident, which
     * this class never requests itself.
     */
    private static final String[] USE_CLIPS = {"use_bow", "use_crossbow", "use_horn", "use_trident"};
    private static class_1799 lastUseStack;

    private UseItemStateMachine() {
    }

    public static void tick(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        if (!client.field_1724.method_6115()) {
            // lastUseStack makes this clearing run once per ended use rather than every tick.
            if (lastUseStack != null) {
                for (class_1268 hand : class_1268.values()) {
                    UseAnimationSuppressor.clear(hand);
                }
                UseAnimationSuppressor.clearMeshStart();
                lastUseStack = null;
            }
            return;
        }
        class_1268 hand = client.field_1724.method_6058();
        class_1799 stack = client.field_1724.method_6030();
        // This is a reference comparison, so a new stack object counts as a new use even when it
        // holds an equal item.
        if (stack != lastUseStack) {
            // As for the trident, a running equip is aborted first; one that cannot be yet delays the clip.
            if (HandEquipStateMachine.isEquipInProgress() && !HandEquipStateMachine.abortEquipForAction(client, hand)) {
                // lastUseStack stays unchanged, so the next tick tries again.
                return;
            }
            lastUseStack = stack;
            // Leftovers from an earlier use of this hand are cleared before the new clip is
            // requested.
            UseAnimationSuppressor.clear(hand);
            UseAnimationSuppressor.clearMeshStart(hand);
            String action = useAction(stack);
            if (action != null) {
                CustomAnimationResolver.requestPlay(AnimationIntentCoordinator.Source.TWO_HANDED_USE, client, hand,
                    CustomAnimationResolver.resolveNamedOrTypeFallback(stack, action, CustomAnimationResolver.findEntry(stack, action), client, hand), null);
            }
        }
        // Suppression is renewed every tick while the clip plays.
        if (isOwnUseClipPlaying(hand)) {
            UseAnimationSuppressor.suppress(hand);
        } else if (UseAnimationSuppressor.isSuppressed(hand)) {
            int remaining = client.field_1724.method_6014();
            UseAnimationSuppressor.setReleaseStart(hand, client.field_1687.method_8510(), remaining);
            // A mesh start is recorded only for class_1764 items.
            if (stack.method_7909() instanceof class_1764) {
                UseAnimationSuppressor.setMeshStart(hand, remaining);
            }
        }
    }

    /** An uncharged crossbow is charged; a charged one fires at once and has no use clip. */
    private static String useAction(class_1799 stack) {
        if (stack.method_7909() instanceof class_1753) {
            return "use_bow";
        }
        if (stack.method_7909() instanceof class_1764 && !class_1764.method_7781(stack)) {
            return "use_crossbow";
        }
        return stack.method_7909() instanceof class_7430 ? "use_horn" : null;
    }


    private static boolean isOwnUseClipPlaying(class_1268 hand) {
        AnimationClip clip = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
        // Only the hand the clip was started for counts.
        if (clip == null || PunchyAnimationManager.getSourceHand() != hand) {
            return false;
        }
        for (String name : USE_CLIPS) {
            if (PunchyAnimationManager.isClipNamed(clip, name)) {
                return true;
            }
        }
        return false;
    }

    /** True while the local player's horn clip plays for that hand. */
    public static boolean shouldMaskVanillaHornUse(class_1657 player, class_1268 hand) {
        class_310 client = class_310.method_1551();
        return client != null && player != null && player == client.field_1724 && hand == PunchyAnimationManager.getSourceHand()
            && PunchyAnimationManager.isClipNamed(PunchyAnimationManager.POSE_HANDLER.getCurrentClip(), "use_horn");
    }
}
