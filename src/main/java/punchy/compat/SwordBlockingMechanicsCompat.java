package punchy.compat;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import punchy.client.animation.AnimationIntentCoordinator;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.state.CustomAnimationResolver;
import punchy.platform.Services;

/**
 * With the sword-blocking mod installed, the mod animates sword blocking itself ("use_sword_block", looping
 * for the blocking hand) and that mod's own first-person blocking pose is switched off.
 */
public final class SwordBlockingMechanicsCompat {
    private static final String MOD_ID = "swordblockingmechanics";
    private static final String BLOCK_ACTION = "use_sword_block";
    private static final String EVENT_RESULT_CLASS = "fuzs.puzzleslib.api.event.v1.core.EventResult";
    /**
     * Cached after the first successful lookup; a failed lookup is tried again on the next call.
     */
    private static Object eventResultPass;

    private SwordBlockingMechanicsCompat() {
    }

    public static boolean isAvailable() {
        return Services.PLATFORM != null && Services.PLATFORM.isModLoaded(MOD_ID);
    }

    /** That mod's library's EventResult.PASS, looked up once; null when it cannot be found. */
    public static Object getEventResultPass() {
        if (eventResultPass == null) {
            try {
                eventResultPass = Class.forName(EVENT_RESULT_CLASS).getField("PASS").get(null);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return null;
            }
        }
        return eventResultPass;
    }

    /** The local player started blocking with that hand: the blocking clip loops for it. */
    public static void recordBlockingStart(class_1657 player, class_1268 hand) {
        class_310 client = class_310.method_1551();
        // Only the local player's blocking drives the first-person clip.
        if (!isAvailable() || client == null || player != client.field_1724) {
            return;
        }
        class_1799 stack = player.method_5998(hand);
        // Looping is forced on, whatever the clip itself says.
        CustomAnimationResolver.requestPlay(AnimationIntentCoordinator.Source.TWO_HANDED_USE, client, hand,
            CustomAnimationResolver.resolveNamedOrTypeFallback(stack, BLOCK_ACTION, CustomAnimationResolver.findEntry(stack, BLOCK_ACTION), client, hand),
            true);
    }

    /** The local player stopped blocking with that hand: a start still kept back is dropped, and its blocking clip blends out. */
    public static void recordBlockingStop(class_1657 player, class_1268 hand) {
        class_310 client = class_310.method_1551();
        if (!isAvailable() || client == null || player != client.field_1724) {
            return;
        }
        // Cancelling first stops a request that is still waiting from starting after the stop. It
        // also drops any other pending TWO_HANDED_USE request.
        AnimationIntentCoordinator.cancel(AnimationIntentCoordinator.Source.TWO_HANDED_USE);
        blendOut(hand);
    }

    /** However the use ended, the blocking loop blends out on the tick the local player no longer uses its hand. */
    public static void tick(class_310 client) {
        class_1268 hand = PunchyAnimationManager.getSourceHand();
        // Blends out unless the source hand is still the hand in use.
        if (isAvailable() && !(client.field_1724.method_6115() && client.field_1724.method_6058() == hand)) {
            blendOut(hand);
        }
    }

    private static void blendOut(class_1268 hand) {
        // Only this hand's blocking clip stops; other clips keep playing.
        if (PunchyAnimationManager.getSourceHand() != hand
                || !PunchyAnimationManager.isClipNamed(PunchyAnimationManager.POSE_HANDLER.getCurrentClip(), BLOCK_ACTION)) {
            return;
        }
        PunchyAnimationManager.POSE_HANDLER.setLooping(false);
        PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
        // The source hand is released together with the clip.
        PunchyAnimationManager.clearSourceHand();
    }
}
