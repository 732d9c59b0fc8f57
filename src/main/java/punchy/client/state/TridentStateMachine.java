/*
 * Drives trident charge and throw animations on the client, one tick call at a time. While the use
 * key is held and a trident is in use, tick caches the charge length, a copy of the stack, its mix
 * option and its enchant flags, and starts the use clip through AnimationIntentCoordinator. When
 * charging stops, tick either plays a throw clip or blends the clip out. A loyalty throw arms a
 * two-step watch that waits for the throwing hand to empty and then hold a trident again, and then
 * triggers the pickup equip cycle; the watch ends after 200 ticks or when a swap is seen. Static
 * fields (the recent-action tick, the movement flags and the interruptible clip) are read by other
 * state machines, and the constructor publishes the newest instance so the static clear can reach
 * its tracking.
 */
package punchy.client.state;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2378;
import net.minecraft.class_310;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

import punchy.client.animation.AnimationIntentCoordinator;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyTuningConfig;

public class TridentStateMachine {

    /**
     * Set by the constructor; clearRecentActionEquipBlock clears loyalty tracking only on the most
     * recently constructed machine.
     */
    private static TridentStateMachine instance;
    /**
     * A release counts as a throw only when lastUseTicks is at least 10; for example, a 9-tick
     * charge just blends the use clip out.
     */
    private static final int THROW_MIN_CHARGE_TICKS = 10;
    /**
     * Window after lastRecentActionPlayerTick in which isRecentActionBlockingEquip returns true; a
     * stamp at age 100 blocks through age 112 inclusive.
     */
    private static final int RECENT_ACTION_BLOCK_TICKS = 12;

    /**
     * Player age at the last charging tick or throw; -1 means no block.
     */
    private static int lastRecentActionPlayerTick = -1;

    public TridentStateMachine() {
        instance = this;
    }

    /**
     * Whether the previous tick saw a trident being charged; the change from true to false is what
     * runs the throw-or-cancel branch.
     */
    private boolean wasUsing = false;
    private class_1268 lastHand = class_1268.field_5808;
    /**
     * Set only inside the playback lambdas; null makes the next charging tick call playUse again.
     */
    private AnimationClip activeClip = null;
    private boolean lastWasRiptide = false;
    private boolean lastWasLoyalty = false;
    private int lastUseTicks = 0;
    /**
     * Hand used on the previous charging tick, or null when idle; it is compared to spot a hand
     * switch in the middle of a charge.
     */
    private class_1268 lastUsedHand = null;
    private class_1799 lastTridentStack = class_1799.field_8037;
    /**
     * Set only by a loyalty throw without riptide; it enables the swap check and
     * monitorLoyaltyReturn on each tick.
     */
    private boolean waitingLoyaltyReturn = false;
    private boolean loyaltyHandBecameEmpty = false;
    /**
     * -1 when unset, which turns off the 200-tick timeout in monitorLoyaltyReturn.
     */
    private int loyaltyThrowStartTick = -1;
    private int loyaltyThrowStartHotbarSlot = -1;
    private class_1268 loyaltyReturnHand = class_1268.field_5808;

    // Mix preferred option of the stack being charged, refreshed while the trident is in use
    // so the release/throw resolves clips with the same choice.
    private String lastPreferredOption = null;
    /**
     * Selected slot when a main-hand charge began; -1 for the other hand or when idle, and -1
     * makes the slot checks on release pass.
     */
    private int chargedHotbarSlot = -1;
    // Flags of the selected trident entry, captured whenever a trident clip is played.
    private static AnimationClip movementClip = null;
    /**
     * Non-null only after a riptide or loyalty throw.
     */
    private static AnimationClip interruptibleThrowClip = null;
    private static PunchyTuningConfig.CustomFlags movementFlags = null;
    private static class_1268 movementHand = null;
    private static boolean movementDualHanded = false;

    public void tick(class_310 client) {
        if (client == null || client.field_1724 == null) return;

        class_1799 usingStack = client.field_1724.method_6030();
        boolean isTrident = usingStack.method_7909() instanceof class_1835;

        // Charging counts only while the use key is down, so releasing the key ends charging on
        // that same tick.
        boolean useDown = client.field_1690 != null && client.field_1690.field_1904.method_1434();
        boolean usingTrident = client.field_1724.method_6115() && isTrident && useDown;
        class_1268 usedHand = client.field_1724.method_6058();

        // A blacklisted hand gets no animation; if one was running, its clip and source hand are
        // dropped, and wasUsing resets so a later charge with an allowed hand starts fresh.
        // Returning here also skips the loyalty checks for this tick.
        if (usingTrident && PunchyAnimationManager.isHandBlacklisted(client, usedHand)) {
            if (wasUsing) {
                activeClip = null;
                PunchyAnimationManager.clearSourceHand();
            }
            wasUsing = false;
            return;
        }

        // A charge tries to abort a running equip animation; if abortEquipForAction refuses, the
        // tick returns without updating wasUsing, so the next tick tries again.
        if (usingTrident && HandEquipStateMachine.isEquipInProgress()) {
            if (!HandEquipStateMachine.abortEquipForAction(client, usedHand)) {
                return;
            }
        }

        if (usingTrident) {
            lastRecentActionPlayerTick = client.field_1724.field_6012;
            // Total charge so far on the local client.
            lastUseTicks = usingStack.method_7935(client.field_1724) - client.field_1724.method_6014();
            // Keep the actual in-use stack for throw-clip selection.
            lastTridentStack = usingStack.method_7972();
            lastPreferredOption = PunchyTuningConfig.getMixPreferredOptionForStack(usingStack);
            // Capture enchant state from the stack the player is actually charging.
            try {
                if (client.field_1687 != null) {
                    class_2378<class_1887> enchantments = client.field_1687.method_30349().method_30530(class_7924.field_41265);
                    class_6880<class_1887> riptide = enchantments.method_46747(class_1893.field_9104);
                    class_6880<class_1887> loyalty = enchantments.method_46747(class_1893.field_9120);
                    lastWasRiptide = class_1890.method_8225(riptide, usingStack) > 0;
                    lastWasLoyalty = class_1890.method_8225(loyalty, usingStack) > 0;
                }
            } catch (Throwable ignored) {
                lastWasRiptide = false;
                lastWasLoyalty = false;
            }

            // Switching hands mid-charge cuts the old clip at once and asks the equip machine to
            // resync; the restart check below then starts the use clip for the new hand.
            if (wasUsing && lastUsedHand != null && lastUsedHand != usedHand) {
                PunchyAnimationManager.POSE_HANDLER.setLooping(false);
                PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
                activeClip = null;
                PunchyAnimationManager.clearSourceHand();
                HandEquipStateMachine.requestRenderedSync();
            }
            // The slot is captured only when a charge starts or the hand changes, so it stays
            // fixed for the charge and a later hotbar change can be detected on release.
            if (!wasUsing || lastUsedHand != usedHand) {
                chargedHotbarSlot = usedHand == class_1268.field_5808 ? client.field_1724.method_31548().method_67532() : -1;
            }

            // Restarts the use clip on a new charge, on a hand switch, when playback has stopped,
            // or when the lambda never ran and activeClip is still null.
            if (!wasUsing || lastUsedHand != usedHand || !PunchyAnimationManager.POSE_HANDLER.isPlaying() || activeClip == null) {
                lastHand = client.field_1724.method_6058();
                playUse(client, lastHand);
            }
        } else if (wasUsing) {
            boolean releasedUseKey = !useDown;
            // True for an off-hand charge or with no recorded slot; otherwise the selected slot
            // must still equal the one the charge started in.
            boolean sameMainHandSlot = lastHand != class_1268.field_5808 || chargedHotbarSlot < 0;
            if (!sameMainHandSlot) {
                sameMainHandSlot = client.field_1724.method_31548().method_67532() == chargedHotbarSlot;
            }
            boolean cancelledByHotbarSwap = lastHand == class_1268.field_5808
                && chargedHotbarSlot >= 0
                && client.field_1724.method_31548().method_67532() != chargedHotbarSlot;
            // A throw needs the key released, the same slot and at least 10 ticks of charge; for
            // example, 15 ticks then a release in the same slot plays the throw and stamps the
            // recent-action tick. Charging that ends while the key is still down goes to the
            // cancel branch.
            if (releasedUseKey && sameMainHandSlot && lastUseTicks >= THROW_MIN_CHARGE_TICKS) {
                playThrow(client, lastHand, lastTridentStack);
                lastRecentActionPlayerTick = client.field_1724.field_6012;
            } else {
                PunchyAnimationManager.POSE_HANDLER.setLooping(false);
                PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
                // A hotbar swap during the charge lifts the equip block first, then starts the
                // equip animation at once.
                if (cancelledByHotbarSwap) {
                    lastRecentActionPlayerTick = -1;
                    HandEquipStateMachine.triggerImmediateEquipCycle(client, lastHand);
                }
            }

            // Per-charge caches are reset on every exit; lastWasRiptide and lastWasLoyalty stay as
            // they are and are overwritten on the next charging tick.
            activeClip = null;
            PunchyAnimationManager.clearSourceHand();
            lastUseTicks = 0;
            lastUsedHand = null;
            lastPreferredOption = null;
            chargedHotbarSlot = -1;
            lastTridentStack = class_1799.field_8037;
        }

        if (waitingLoyaltyReturn) {
            // The swap check runs before monitoring, so a swap ends the tracking before the return
            // check can trigger a pickup.
            if (shouldCancelLoyaltyThrowOnEquipSwap(client)) {
                cancelLoyaltyThrowForEquipSwap();
            }
            monitorLoyaltyReturn(client);
        }

        // Stored last so each branch above compares against the previous tick; only the
        // refused-abort return skips this update.
        wasUsing = usingTrident;
        lastUsedHand = usingTrident ? usedHand : null;
    }

    /**
     * Tries a configured entry for the stack (or its type fallback) first, then the handed default
     * with the cached mix option; if no clip is found nothing plays and activeClip stays null, so
     * the next tick tries again.
     */
    private void playUse(class_310 client, class_1268 hand) {
        class_1799 stack = client.field_1724.method_6030();
        PunchyTuningConfig.CustomAnimationEntry entry = CustomAnimationResolver.findEntry(stack, "use_trident");
        CustomAnimationResolver.ClipLookup lookup = CustomAnimationResolver.resolveNamedOrTypeFallback(
                stack,
                "use_trident",
                entry,
                client,
                hand
        );

        AnimationClip clip = lookup.clip();
        if (clip == null) {
            clip = PunchyAnimationManager.resolveHandedClip(
                    "use_trident", client, hand, lastPreferredOption
            );
        }
        if (clip == null) return;

        AnimationClip requestedClip = clip;
        PunchyTuningConfig.CustomAnimationEntry playbackEntry = lookup.entry();

        // Dual-handed clips pass a null arm, while other clips use the arm for the hand. A clip
        // that holds its last frame does not loop; other clips loop for as long as the charge
        // lasts.
        boolean dualHanded = PunchyAnimationManager.isDualHandedActive(client, clip, 0f);
        class_1306 arm = dualHanded ? null : PunchyAnimationManager.getUseArm(client, hand);
        boolean hold = clip.isHoldOnLastFrame();
        float speedMultiplier = PunchyAnimationManager.clipSpeedMultiplier(clip);

        // Playback goes through the coordinator under the TWO_HANDED_USE source, so activeClip and
        // the movement flags change only if it runs the lambda.
        AnimationIntentCoordinator.request(
                AnimationIntentCoordinator.Source.TWO_HANDED_USE,
                () -> {
                    PunchyAnimationManager.setSourceHand(client, hand);
                    PunchyAnimationManager.POSE_HANDLER.setActiveArm(arm);
                    PunchyAnimationManager.POSE_HANDLER.setLooping(!hold);
                    CustomAnimationResolver.playConfiguredClip(
                            requestedClip,
                            playbackEntry,
                            speedMultiplier,
                            true,
                            hold
                    );
                    rememberMovementFlags(requestedClip, playbackEntry, hand, dualHanded);
                    activeClip = requestedClip;
                }
        );
    }

    private void playThrow(class_310 client, class_1268 hand, class_1799 cachedStack) {
        // Prefers the copy taken while charging, and falls back to the stack now in the hand when
        // nothing was cached.
        class_1799 stack = cachedStack == null || cachedStack.method_7960()
                ? client.field_1724.method_5998(hand)
                : cachedStack;
        // Throw is continuation of the use segment, so use the cached enchant flags from tick().
        // Riptide takes precedence over loyalty; both fall back to the plain throw clip.

        AnimationClip throwClip = null;
        PunchyTuningConfig.CustomAnimationEntry selectedEntry = null;
        if (lastWasRiptide) {
            // The riptide clip comes only from the handed defaults with no configured entry, so
            // playbackEntry stays null unless the plain-throw lookup below supplies one.
            throwClip = PunchyAnimationManager.resolveHandedClip("use_trident_throw_riptide", client, hand, lastPreferredOption);
        } else if (lastWasLoyalty) {
            PunchyTuningConfig.CustomAnimationEntry entry = CustomAnimationResolver.findEntry(stack, "use_trident_throw_loyalty");
            CustomAnimationResolver.ClipLookup lookup = CustomAnimationResolver.resolveNamedOrTypeFallback(
                    stack,
                    "use_trident_throw_loyalty",
                    entry,
                    client,
                    hand
            );
            throwClip = lookup.clip();
            selectedEntry = lookup.entry();
        }
        if (throwClip == null) {
            PunchyTuningConfig.CustomAnimationEntry entry = CustomAnimationResolver.findEntry(stack, "use_trident_throw");
            CustomAnimationResolver.ClipLookup lookup = CustomAnimationResolver.resolveNamedOrTypeFallback(
                    stack,
                    "use_trident_throw",
                    entry,
                    client,
                    hand
            );
            throwClip = lookup.clip();
            // An entry from a loyalty lookup that found no clip is kept, and it is played with the
            // plain throw clip.
            if (selectedEntry == null) {
                selectedEntry = lookup.entry();
            }
        }
        if (throwClip == null) {
            throwClip = PunchyAnimationManager.resolveHandedClip("use_trident_throw", client, hand, lastPreferredOption);
        }
        if (throwClip == null) return;

        AnimationClip requestedClip = throwClip;
        PunchyTuningConfig.CustomAnimationEntry playbackEntry = selectedEntry;
        boolean dualHanded = PunchyAnimationManager.isDualHandedActive(client, throwClip, 0f);
        class_1306 arm = dualHanded ? null : PunchyAnimationManager.getUseArm(client, hand);
        float speedMultiplier = PunchyAnimationManager.clipSpeedMultiplier(throwClip);
        // Riptide wins here too: a stack with both enchantments gives an interruptible throw but
        // does not arm loyalty tracking.
        boolean loyaltyThrow = lastWasLoyalty && !lastWasRiptide;
        boolean interruptibleThrow = loyaltyThrow || lastWasRiptide;
        // The tick and slot are read now, before the coordinator runs the lambda, so tracking
        // starts from the moment of release.
        int playerTick = client.field_1724 != null ? client.field_1724.field_6012 : -1;
        int hotbarSlot = client.field_1724 != null ? client.field_1724.method_31548().method_67532() : -1;

        AnimationIntentCoordinator.request(
                AnimationIntentCoordinator.Source.TWO_HANDED_USE,
                () -> {
                    PunchyAnimationManager.setSourceHand(client, hand);
                    PunchyAnimationManager.POSE_HANDLER.setActiveArm(arm);
                    PunchyAnimationManager.POSE_HANDLER.setLooping(false);
                    CustomAnimationResolver.playConfiguredClip(
                            requestedClip,
                            playbackEntry,
                            speedMultiplier,
                            true,
                            false
                    );
                    rememberMovementFlags(requestedClip, playbackEntry, hand, dualHanded);
                    interruptibleThrowClip = interruptibleThrow ? requestedClip : null;
                    // Any other throw resets the tracking and drops an earlier pending return;
                    // loyaltyReturnHand is kept because it is read only while waiting.
                    if (loyaltyThrow) {
                        waitingLoyaltyReturn = true;
                        loyaltyHandBecameEmpty = false;
                        loyaltyThrowStartTick = playerTick;
                        loyaltyThrowStartHotbarSlot = hotbarSlot;
                        loyaltyReturnHand = hand;
                    } else {
                        waitingLoyaltyReturn = false;
                        loyaltyHandBecameEmpty = false;
                        loyaltyThrowStartTick = -1;
                        loyaltyThrowStartHotbarSlot = -1;
                    }
                }
        );
    }

    /** Record the selected trident entry's flags for the clip being played. */
    private static void rememberMovementFlags(
            AnimationClip clip,
            PunchyTuningConfig.CustomAnimationEntry entry,
            class_1268 hand,
            boolean dualHanded
    ) {
        movementClip = clip;
        // A null entry clears the flags, which makes getMovementFlagsForClip return null.
        movementFlags = entry == null ? null : entry.customFlags;
        movementHand = hand;
        movementDualHanded = dualHanded;
    }

    /**
     * Flags for the remembered trident clip when it matches the given clip and arm (null otherwise).
     */
    public static PunchyTuningConfig.CustomFlags getMovementFlagsForClip(AnimationClip clip, class_1306 arm) {
        if (clip == null || clip != movementClip || arm == null || movementFlags == null) return null;
        // When the clip is single-handed, both when it was remembered and at the current playback
        // time, the flags apply only to the arm that the remembered hand maps to now; a
        // dual-handed clip gives them to either arm.
        if (!movementDualHanded && !PunchyAnimationManager.isDualHandedActive(
                clip,
                PunchyAnimationManager.POSE_HANDLER.getCurrentTime())) {
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null || movementHand == null) return null;
            return PunchyAnimationManager.getUseArm(client, movementHand) == arm ? movementFlags : null;
        }
        return movementFlags;
    }

    private void monitorLoyaltyReturn(class_310 client) {
        if (client == null || client.field_1724 == null) {
            clearLoyaltyReturnTracking();
            return;
        }
        // Wait while the player is using an item.
        if (client.field_1724.method_6115()) return;

        // Give up on the return after 200 ticks.
        int nowTick = client.field_1724.field_6012;
        // For example, a throw at age 1000 with no return ends tracking at age 1201.
        if (loyaltyThrowStartTick >= 0 && nowTick - loyaltyThrowStartTick > 200) {
            clearLoyaltyReturnTracking();
            return;
        }

        class_1799 stack = client.field_1724.method_5998(loyaltyReturnHand);
        // Two steps are needed because the hand still holds the trident right after release;
        // checking for a trident at once would trigger the pickup straight away.
        boolean handEmpty = stack == null || stack.method_7960();

        // Step 1: wait until the launched trident has actually left the throwing hand's slot.
        if (!loyaltyHandBecameEmpty) {
            if (handEmpty) {
                loyaltyHandBecameEmpty = true;
            }
            return;
        }

        // Step 2: once a trident is back in the hand, play the pickup equip cycle.
        if (!handEmpty && stack.method_7909() instanceof class_1835) {
            AnimationClip current = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
            // Only a throw clip is cut, so any other clip started since then keeps playing.
            if (isThrowClip(current)) {
                PunchyAnimationManager.POSE_HANDLER.setLooping(false);
                PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
            }
            PunchyAnimationManager.clearSourceHand();
            activeClip = null;
            // Clears the equip block before the pickup cycle is triggered.
            lastRecentActionPlayerTick = -1;
            HandEquipStateMachine.triggerPickupEquipCycle(client, loyaltyReturnHand);
            clearLoyaltyReturnTracking();
        }
    }

    private void clearLoyaltyReturnTracking() {
        waitingLoyaltyReturn = false;
        loyaltyHandBecameEmpty = false;
        loyaltyThrowStartTick = -1;
        loyaltyThrowStartHotbarSlot = -1;
    }

    private boolean shouldCancelLoyaltyThrowOnEquipSwap(class_310 client) {
        if (client == null || client.field_1724 == null || !waitingLoyaltyReturn) {
            return false;
        }

        class_1799 handStack = client.field_1724.method_5998(loyaltyReturnHand);
        boolean handEmpty = handStack == null || handStack.method_7960();
        // Before the hand first empties, nothing counts as a swap, because the thrown trident may
        // still be in it.
        if (!loyaltyHandBecameEmpty) {
            return false;
        }

        // Something other than a trident now occupies the throwing hand.
        if (!handEmpty && !(handStack.method_7909() instanceof class_1835)) {
            return true;
        }

        // The selected hotbar slot changed since a main-hand throw.
        if (loyaltyReturnHand == class_1268.field_5808 && loyaltyThrowStartHotbarSlot >= 0) {
            int selectedNow = client.field_1724.method_31548().method_67532();
            if (selectedNow != loyaltyThrowStartHotbarSlot) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cleans up in the same way as the pickup path, but triggers no equip cycle.
     */
    private void cancelLoyaltyThrowForEquipSwap() {
        AnimationClip current = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
        if (isThrowClip(current)) {
            PunchyAnimationManager.POSE_HANDLER.setLooping(false);
            PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
        }
        PunchyAnimationManager.clearSourceHand();
        activeClip = null;
        lastRecentActionPlayerTick = -1;
        clearLoyaltyReturnTracking();
    }

    /**
     * Checks against the three throw clip names, so any throw variant is recognised whichever
     * entry supplied it.
     */
    private static boolean isThrowClip(AnimationClip clip) {
        return PunchyAnimationManager.isClipNamed(clip, "use_trident_throw")
            || PunchyAnimationManager.isClipNamed(clip, "use_trident_throw_loyalty")
            || PunchyAnimationManager.isClipNamed(clip, "use_trident_throw_riptide");
    }

    public static boolean isRecentActionBlockingEquip(class_310 client) {
        if (client == null || client.field_1724 == null) return false;
        int tick = lastRecentActionPlayerTick;
        if (tick < 0) return false;
        int now = client.field_1724.field_6012;
        // A stamp later than the current age does not block; stamp 100 gives true at 112 and false
        // at 113.
        return now >= tick && (now - tick) <= RECENT_ACTION_BLOCK_TICKS;
    }

    /**
     * Also drops the interruptible-clip marker and any pending loyalty return on the newest
     * instance.
     */
    public static void clearRecentActionEquipBlock() {
        lastRecentActionPlayerTick = -1;
        interruptibleThrowClip = null;
        if (instance != null) {
            instance.clearLoyaltyReturnTracking();
        }
    }

    public static boolean isInterruptibleThrowClip(AnimationClip clip) {
        return clip != null && clip == interruptibleThrowClip;
    }
}
