/*
 * Replaces the float a class_10485 property computes for an item stack, for the local player only,
 * when mc.field_1690.method_31044() equals class_5498.field_26664. It does this by reading the
 * per-hand tick anchors that UseAnimationSuppressor recorded. It bails out, leaving the target's
 * own computation, for blacklisted items, other entities and other players, and when the drawn
 * stack is not the exact instance being used. Otherwise it forces 0 when UseItemStateMachine or
 * UseAnimationSuppressor ask for masking, or it rebuilds a remaining or elapsed tick count,
 * reshaping elapsed for class_1753 and class_1764 stacks.
 */
package punchy.mixin.client;

import net.minecraft.class_10485;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import punchy.client.render.UseAnimationSuppressor;
import punchy.client.state.UseItemStateMachine;
import punchy.config.PunchyConfig;
import punchy.mixin.client.accessor.UseDurationAccessor;

@Mixin(class_10485.class)
public abstract class UseDurationPropertyMixin {
    /**
     * Runs at HEAD. Every early return leaves the property's own computation untouched, and
     * setReturnValue replaces its result, so cir is set only once a path reaches its final value.
     */
    @Inject(method = "method_65644(Lnet/minecraft/class_1799;"
            + "Lnet/minecraft/class_638;"
            + "Lnet/minecraft/class_1309;"
            + "I)F",
            at = @At("HEAD"),
            cancellable = true)
    private void punchy$gateUseDuration(class_1799 stack,
                                        class_638 world,
                                        class_1309 owner,
                                        int seed,
                                        CallbackInfoReturnable<Float> cir) {
        // A class_1657 owner with method_6115 true and a blacklisted method_6030 stack skips all
        // handling, even if the drawn stack is a different one.
        if (isUsingBlacklistedItem(owner)) {
            return;
        }
        // Also bails when the drawn stack itself is blacklisted and belongs to the local player in
        // the checked camera mode.
        if (shouldSkipBlacklist(stack, owner)) {
            return;
        }
        if (!(owner instanceof class_1657 player)) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // A null client or options also falls through here. Only mc.field_1724 in camera mode
        // field_26664 is handled.
        if (mc == null || mc.field_1690 == null || mc.field_1690.method_31044() != class_5498.field_26664
                || mc.field_1724 != player) {
            return;
        }
        // While method_6115 is false, both recorded anchors are cleared so that a later use starts
        // from fresh ticks, and the target computes normally.
        if (!player.method_6115()) {
            UseAnimationSuppressor.clearReleaseStart();
            UseAnimationSuppressor.clearMeshStart();
            return;
        }
        class_1799 useStack = player.method_6030();
        // This is an identity test, not item equality: only the exact instance returned by
        // method_6030 is rewritten.
        if (useStack.method_7960() || stack.method_7960() || useStack != stack) {
            return;
        }
        class_1268 hand = resolveHand(player, stack);
        if (hand == null) {
            return;
        }
        // Masking from the state machine takes precedence over every later branch and reports 0.
        if (UseItemStateMachine.shouldMaskVanillaHornUse(player, hand)) {
            cir.setReturnValue(0.0F);
            return;
        }
        // Suppression of this hand, or the global forced flag, reports 0 unless
        // shouldPreserveUseProperties keeps the item's values. That exception is never taken while
        // forced, so forced always yields 0 here.
        if ((UseAnimationSuppressor.isSuppressed(hand) || UseAnimationSuppressor.isForced())
                && !shouldPreserveUseProperties(useStack)) {
            cir.setReturnValue(0.0F);
            return;
        }
        // The record component decides whether the remaining or the elapsed count is returned at
        // the end.
        boolean remaining = ((UseDurationAccessor) (Object) this).punchy$isRemaining();
        long start = UseAnimationSuppressor.getReleaseStartTick(hand);
        int startRemaining = UseAnimationSuppressor.getReleaseStartRemainingTicks(hand);
        int remainingTicks;
        // Without a recorded start tick, world or start count, the live method_6014 value is used.
        // Otherwise remaining ticks are extrapolated from world time. Example: start 100, world
        // time 130 and startRemaining 72000 give elapsed 30 and remainingTicks 71970, with both
        // values clamped at 0.
        if (start < 0L || world == null || startRemaining < 0) {
            remainingTicks = player.method_6014();
        } else {
            long elapsed = Math.max(0L, world.method_8510() - start);
            remainingTicks = Math.max(0, startRemaining - (int) elapsed);
        }
        int totalUse = useStack.method_7935(player);
        float outRemaining = remainingTicks;
        // The default elapsed count is measured from the full use time that method_7935 returns.
        float outElapsed = totalUse - remainingTicks;
        // Elapsed is reshaped only in elapsed mode with a recorded start, and only for class_1753
        // stacks and for class_1764 stacks where method_7781 is false. Other items keep the
        // default.
        if (!remaining && start >= 0L && startRemaining >= 0) {
            if (useStack.method_7909() instanceof class_1753) {
                // Counts from the recorded start instead of totalUse. For example, startRemaining
                // 72000 and remainingTicks 71990 give 10.
                outElapsed = Math.max(0, startRemaining - remainingTicks);
            } else if (useStack.method_7909() instanceof class_1764 && !class_1764.method_7781(useStack)) {
                int chargeDuration = class_1764.method_7775(useStack, player);
                if (chargeDuration > 0) {
                    // endRemaining is the remaining count at which the charge window ends. The
                    // anchor falls back to the release start when no mesh start was recorded.
                    int endRemaining = Math.max(0, totalUse - chargeDuration);
                    int anchorRemaining = UseAnimationSuppressor.getMeshStartRemainingTicks(hand);
                    if (anchorRemaining < 0) {
                        anchorRemaining = startRemaining;
                    }
                    // Example: totalUse 72000, chargeDuration 25, endRemaining 71975 and anchor
                    // 71990 give a window of 15. At remainingTicks 71982, shownElapsed is 8 and
                    // progress is about 0.533, so outElapsed is about 13.3. The window's minimum
                    // of 1 avoids dividing by zero when the anchor equals endRemaining.
                    if (anchorRemaining >= endRemaining && anchorRemaining <= totalUse) {
                        // Stretch the rest of the charge window over the crossbow's full charge duration
                        int window = Math.max(1, anchorRemaining - endRemaining);
                        int shownElapsed = Math.max(0, anchorRemaining - remainingTicks);
                        float progress = (float) shownElapsed / window;
                        if (progress < 0.0F) {
                            progress = 0.0F;
                        }
                        if (progress > 1.0F) {
                            progress = 1.0F;
                        }
                        outElapsed = progress * chargeDuration;
                    } else {
                        // An anchor outside the range from endRemaining to totalUse falls back to
                        // counting from the recorded start, as does a non-positive chargeDuration
                        // below.
                        outElapsed = Math.max(0, startRemaining - remainingTicks);
                    }
                } else {
                    outElapsed = Math.max(0, startRemaining - remainingTicks);
                }
            }
        }
        cir.setReturnValue(remaining ? outRemaining : outElapsed);
    }

    /**
     * Returns true only for a non-empty blacklisted stack whose owner is the local player in
     * camera mode field_26664. Every other case returns false, so the caller continues.
     */
    private static boolean shouldSkipBlacklist(class_1799 stack, class_1309 owner) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (!(owner instanceof class_1657 player)) {
            return false;
        }
        if (!PunchyConfig.isItemBlacklisted(stack)) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null || mc.field_1690.method_31044() != class_5498.field_26664) {
            return false;
        }
        return mc.field_1724 == player;
    }

    private static boolean isUsingBlacklistedItem(class_1309 owner) {
        if (!(owner instanceof class_1657 player)) {
            return false;
        }
        if (!player.method_6115()) {
            return false;
        }
        class_1799 useStack = player.method_6030();
        return PunchyConfig.isItemBlacklisted(useStack);
    }

    /**
     * Matches with method_31577 rather than identity and checks method_6047 before method_6079, so
     * when both match the result is field_5808. Returns null if neither matches.
     */
    private static class_1268 resolveHand(class_1657 player, class_1799 stack) {
        if (player == null || stack == null) {
            return null;
        }
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        if (class_1799.method_31577(main, stack)) {
            return class_1268.field_5808;
        }
        if (class_1799.method_31577(off, stack)) {
            return class_1268.field_5810;
        }
        return null;
    }

    /**
     * Returns false for empty stacks and for class_1819, class_1835, class_1753 and class_1764
     * stacks, so suppression still zeroes those. Any other stack keeps its values unless the
     * forced flag is set.
     */
    private static boolean shouldPreserveUseProperties(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (stack.method_7909() instanceof class_1819
                || stack.method_7909() instanceof class_1835
                || stack.method_7909() instanceof class_1753
                || stack.method_7909() instanceof class_1764) {
            return false;
        }
        return !UseAnimationSuppressor.isForced();
    }
}
