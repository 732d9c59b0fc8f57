package punchy.client.state;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.render.SlimeInHandPhysics;

/**
 * Equip cycles of each hand. When a hand's item changes, the old item is handed out (the game draws that
 * hand meanwhile), then the new one is handed in by the mod. A hand that held nothing only hands in.
 */
public final class HandEquipStateMachine {
    /**
     * For example, a full cycle lasts 3 hand-out ticks plus 4 hand-in ticks, 7 ticks in all.
     */
    private static final int HAND_OUT_TICKS = 3;
    private static final int HAND_IN_TICKS = 4;
    /**
     * Holds the stack seen on the previous tick; comparing against it each tick detects item
     * changes.
     */
    private static final Map<class_1268, class_1799> LAST_STACK = new EnumMap<>(class_1268.class);
    private static final Map<class_1268, Cycle> CYCLES = new EnumMap<>(class_1268.class);
    private static boolean syncRequested;

    private HandEquipStateMachine() {
    }

    private static final class Cycle {
        int handOutLeft;
        /**
         * Hand-in starts full and only counts down once hand-out has reached 0.
         */
        int handInLeft = HAND_IN_TICKS;

        Cycle(int handOutTicks) {
            handOutLeft = handOutTicks;
        }
    }

    public static void tick(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        for (class_1268 hand : class_1268.values()) {
            Cycle cycle = CYCLES.get(hand);
            if (cycle != null) {
                if (cycle.handOutLeft > 0) {
                    cycle.handOutLeft--;
                } else if (--cycle.handInLeft <= 0) {
                    CYCLES.remove(hand);
                }
            }
            class_1799 stack = client.field_1724.method_5998(hand);
            class_1799 last = LAST_STACK.put(hand, stack);
            // The first tick has no previous stack, so nothing starts. Physics is reset even while
            // a sync is requested.
            if (last != null && !class_1799.method_31577(last, stack)) {
                SlimeInHandPhysics.get().resetHand(hand);
                if (!syncRequested) {
                    onItemChanged(client, hand, last, stack);
                }
            }
        }
        // A sync suppresses cycles for one tick only, after every hand has been compared.
        syncRequested = false;
    }

    /**
     * Another item in the hand interrupts an interruptible throw clip. A recent trident action blocks the
     * cycle, so a throw does not hand the emptied hand out and in.
     */
    private static void onItemChanged(class_310 client, class_1268 hand, class_1799 previous, class_1799 current) {
        // An empty new hand does not interrupt the clip, so a throw that empties the hand keeps
        // its clip.
        if (!current.method_7960() && TridentStateMachine.isInterruptibleThrowClip(PunchyAnimationManager.POSE_HANDLER.getCurrentClip())) {
            PunchyAnimationManager.POSE_HANDLER.setLooping(false);
            PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
            TridentStateMachine.clearRecentActionEquipBlock();
        }
        // This is checked after the interrupt, which has already cleared the block, so a new item
        // still gets its cycle.
        if (TridentStateMachine.isRecentActionBlockingEquip(client)) {
            return;
        }
        // An empty previous hand has nothing to hand out, so hand-in starts at once.
        CYCLES.put(hand, new Cycle(previous.method_7960() ? 0 : HAND_OUT_TICKS));
    }

    private static void start(class_310 client, class_1268 hand, int handOutTicks) {
        CYCLES.put(hand, new Cycle(handOutTicks));
        if (client != null && client.field_1724 != null) {
            // Recording the current stack stops the next tick from seeing a change and starting a
            // second cycle.
            LAST_STACK.put(hand, client.field_1724.method_5998(hand));
        }
    }

    /** A full cycle now for the hand's current item. */
    public static void triggerImmediateEquipCycle(class_310 client, class_1268 hand) {
        start(client, hand, HAND_OUT_TICKS);
    }

    /** The item comes back into the empty hand, so it is only handed in. */
    public static void triggerPickupEquipCycle(class_310 client, class_1268 hand) {
        start(client, hand, 0);
    }

    /** Ends the hand's cycle for an action; while its old item is still being handed out it cannot end. */
    public static boolean abortEquipForAction(class_310 client, class_1268 hand) {
        Cycle cycle = CYCLES.get(hand);
        // Without a cycle this returns true, and removing the absent entry does nothing.
        if (cycle != null && cycle.handOutLeft > 0) {
            return false;
        }
        CYCLES.remove(hand);
        return true;
    }

    /** The next tick takes every hand's item as rendered, without starting cycles. */
    public static void requestRenderedSync() {
        syncRequested = true;
    }

    public static boolean isEquipInProgress() {
        return !CYCLES.isEmpty();
    }

    /** How far the hand's item is handed in at the partial tick: 0 down, 1 fully up (also with no cycle). */
    public static float getEquipProgress(class_1268 hand, float partialTicks) {
        Cycle cycle = CYCLES.get(hand);
        if (cycle == null || cycle.handOutLeft > 0) {
            return 1.0f;
        }
        // For example, with handInLeft 4 and partial 0.5 the result is 1 - 3.5/4 = 0.125. It
        // clamps to 1 once handInLeft minus partial reaches 0.
        return 1.0f - Math.max(0.0f, cycle.handInLeft - partialTicks) / HAND_IN_TICKS;
    }

    /** True while the hand's old item is being handed out, which the game draws. */
    public static boolean shouldAllowVanillaHandOut(class_1268 hand) {
        Cycle cycle = CYCLES.get(hand);
        return cycle != null && cycle.handOutLeft > 0;
    }
}
