/*
 * Injects at the head of method_65638 on class_10468 and can force it to return false; every early
 * return leaves the vanilla result untouched. The handler first exits when the entity's current
 * use stack is blacklisted, or when the queried stack is blacklisted for the local player in
 * perspective class_5498.field_26664. It then requires that the entity is that local player, that
 * method_6115 is true and that method_6030 returns the very same stack instance. resolveHand maps
 * the stack to a hand by item, and UseItemStateMachine and UseAnimationSuppressor then decide
 * whether false is returned.
 */
package punchy.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import punchy.client.render.UseAnimationSuppressor;
import punchy.client.state.UseItemStateMachine;
import punchy.config.PunchyConfig;

@Mixin(net.minecraft.class_10468.class)
public abstract class IsUsingItemPropertyMixin {

    @Inject(method = "method_65638(Lnet/minecraft/class_1799;Lnet/minecraft/class_638;Lnet/minecraft/class_1309;ILnet/minecraft/class_811;)Z", at = @At("HEAD"), cancellable = true)
    private void punchy$suppressUseProperty(
            net.minecraft.class_1799 stack,
            net.minecraft.class_638 world,
            net.minecraft.class_1309 entity,
            int seed,
            net.minecraft.class_811 displayContext,
            CallbackInfoReturnable<Boolean> cir) {
        // Checked first, so a blacklisted use stack on any entity keeps vanilla behaviour whatever
        // stack is being queried.
        if (isUsingBlacklistedItem(entity)) {
            return;
        }
        if (shouldSkipBlacklist(stack, entity)) {
            return;
        }
        if (!(entity instanceof net.minecraft.class_1657 player)) {
            return;
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null || mc.field_1690 == null) {
            return;
        }
        // Only the client's own player (mc.field_1724) in perspective field_26664 is masked; other
        // players and other perspectives keep the vanilla result.
        if (mc.field_1690.method_31044() != net.minecraft.class_5498.field_26664 || player != mc.field_1724) {
            return;
        }
        if (!player.method_6115()) {
            return;
        }

        net.minecraft.class_1799 useStack = player.method_6030();
        // This is a reference comparison, so an equal copy does not count and only the exact stack
        // in use is affected; an empty stack on either side falls through to vanilla.
        if (useStack == null || useStack.method_7960() || stack.method_7960() || useStack != stack) {
            return;
        }

        net.minecraft.class_1268 hand = resolveHand(player, stack);
        // A null hand means neither held stack has this item, so nothing is masked.
        if (hand == null) {
            return;
        }

        // Horn masking is checked before the suppressor and is not subject to the preserve
        // exemption.
        if (UseItemStateMachine.shouldMaskVanillaHornUse(player, hand)) {
            cir.setReturnValue(false);
            return;
        }

        // The global force applies even when this hand is not suppressed, and while it is on
        // shouldPreserveUseProperties returns false, so false is returned.
        if (UseAnimationSuppressor.isSuppressed(hand) || UseAnimationSuppressor.isForced()) {
            if (shouldPreserveUseProperties(useStack)) {
                return;
            }
            cir.setReturnValue(false);
        }
    }

    /**
     * True only when all of these hold: the stack is non-empty and blacklisted, the entity is the
     * local client player, and the perspective is field_26664. A null client or options object
     * gives false, so the handler continues.
     */
    private static boolean shouldSkipBlacklist(net.minecraft.class_1799 stack, net.minecraft.class_1309 entity) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (!(entity instanceof net.minecraft.class_1657 player)) {
            return false;
        }
        if (!PunchyConfig.isItemBlacklisted(stack)) {
            return false;
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null || mc.field_1690 == null) {
            return false;
        }
        if (mc.field_1690.method_31044() != net.minecraft.class_5498.field_26664) {
            return false;
        }
        return mc.field_1724 == player;
    }

    /**
     * Looks at what the entity is currently using, not at the queried stack, so a blacklisted use
     * item stops masking for every stack queried on that player.
     */
    private static boolean isUsingBlacklistedItem(net.minecraft.class_1309 entity) {
        if (!(entity instanceof net.minecraft.class_1657 player)) {
            return false;
        }
        if (!player.method_6115()) {
            return false;
        }
        net.minecraft.class_1799 useStack = player.method_6030();
        return PunchyConfig.isItemBlacklisted(useStack);
    }

    /**
     * Matches by item, not by instance, and checks method_6047 before method_6079. If both hands
     * hold the same item, field_5808 wins even when the used stack is in the other hand. Returns
     * null when neither matches.
     */
    private static net.minecraft.class_1268 resolveHand(net.minecraft.class_1657 player, net.minecraft.class_1799 stack) {
        if (stack == null) {
            return null;
        }
        net.minecraft.class_1799 main = player.method_6047();
        net.minecraft.class_1799 off = player.method_6079();
        if (!main.method_7960() && main.method_7909() == stack.method_7909()) {
            return net.minecraft.class_1268.field_5808;
        }
        if (!off.method_7960() && off.method_7909() == stack.method_7909()) {
            return net.minecraft.class_1268.field_5810;
        }
        return null;
    }

    /**
     * Any non-empty stack outside the four listed item classes is preserved, but only while the
     * suppressor is not forced. The four listed classes always return false and stay masked.
     */
    private static boolean shouldPreserveUseProperties(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (stack.method_7909() instanceof net.minecraft.class_1819
                || stack.method_7909() instanceof net.minecraft.class_1835
                || stack.method_7909() instanceof net.minecraft.class_1753
                || stack.method_7909() instanceof net.minecraft.class_1764) {
            return false;
        }
        return !UseAnimationSuppressor.isForced();
    }
}
