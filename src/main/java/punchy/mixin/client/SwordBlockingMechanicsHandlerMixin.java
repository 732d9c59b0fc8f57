/*
 * Pseudo mixin into another mod's handler that reports to SwordBlockingMechanicsCompat when a hand
 * starts and stops its blocking use. The start hook runs after onUseItem returns, so it sees the
 * state that call left behind. The stop hook runs at the head of onUseItemStop, so the hand is
 * read before the target's body runs. Both hooks use require 0, so a missing target leaves them
 * unapplied instead of failing.
 */
package punchy.mixin.client;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import punchy.compat.SwordBlockingMechanicsCompat;

@Pseudo
@Mixin(targets = "fuzs/swordblockingmechanics/handler/SwordBlockingHandler", remap = false)
public class SwordBlockingMechanicsHandlerMixin {
    @Inject(method = "onUseItem", at = @At("RETURN"), require = 0)
    private static void punchy$onSwordBlockingUseItem(class_1657 player,
                                                      class_1937 level,
                                                      class_1268 interactionHand,
                                                      CallbackInfoReturnable<Object> cir) {
        // A start is recorded only when the player is non-null, method_6115 is true after the
        // target's body, and method_6058 equals the hand that was used. Any other case records
        // nothing.
        if (player == null || !player.method_6115() || player.method_6058() != interactionHand) {
            return;
        }
        SwordBlockingMechanicsCompat.recordBlockingStart(player, interactionHand);
    }

    @Inject(method = "onUseItemStop", at = @At("HEAD"), require = 0)
    private static void punchy$onSwordBlockingUseItemStop(class_1309 livingEntity,
                                                           class_1799 itemStack,
                                                           int remainingUseDuration,
                                                           CallbackInfoReturnable<Object> cir) {
        // Non-player entities are ignored. The hand passed on is whatever method_6058 returns at
        // this point, not one derived from itemStack or remainingUseDuration.
        if (!(livingEntity instanceof class_1657 player)) {
            return;
        }
        SwordBlockingMechanicsCompat.recordBlockingStop(player, player.method_6058());
    }
}
