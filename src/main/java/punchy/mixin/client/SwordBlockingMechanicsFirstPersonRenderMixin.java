package punchy.mixin.client;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import punchy.compat.SwordBlockingMechanicsCompat;

/**
 * Marked pseudo so the mixin is skipped when the targeted class is absent, letting the game load
 * without that mod installed.
 */
@Pseudo
@Mixin(targets = "fuzs/swordblockingmechanics/client/handler/FirstPersonRenderingHandler", remap = false)
public class SwordBlockingMechanicsFirstPersonRenderMixin {

    /**
     * Runs at the head and may cancel, replacing the handler's result before any of its
     * first-person drawing happens; require 0 keeps a missing or renamed target from failing
     * startup. With remap off the selector is matched as written, so it names the game's classes by
     * their intermediary names, the names they carry at runtime, and the handler takes the target's
     * five floats.
     */
    @Inject(
            method = "onRenderBothHands(Lnet/minecraft/class_759;"
                    + "Lnet/minecraft/class_1268;"
                    + "Lnet/minecraft/class_742;"
                    + "Lnet/minecraft/class_1306;"
                    + "Lnet/minecraft/class_1799;"
                    + "Lnet/minecraft/class_4587;"
                    + "Lnet/minecraft/class_4597;"
                    + "IFFFFF)"
                    + "Lfuzs/puzzleslib/api/event/v1/core/EventResult;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$disableSwordBlockingFirstPersonRender(class_759 itemInHandRenderer,
                                                                     class_1268 interactionHand,
                                                                     class_742 player,
                                                                     class_1306 humanoidArm,
                                                                     class_1799 itemStack,
                                                                     class_4587 poseStack,
                                                                     class_4597 bufferSource,
                                                                     int combinedLight,
                                                                     float partialTick,
                                                                     float interpolatedPitch,
                                                                     float swingProgress,
                                                                     float equipProgress,
                                                                     float unusedProgress,
                                                                     CallbackInfoReturnable<Object> cir) {
        // When the compat layer reports the mod unavailable, the original handler runs untouched.
        if (!SwordBlockingMechanicsCompat.isAvailable()) {
            return;
        }
        // The pass value is only obtainable reflectively; if it cannot be resolved the handler is
        // left to run rather than returning null into its event.
        Object pass = SwordBlockingMechanicsCompat.getEventResultPass();
        if (pass != null) {
            cir.setReturnValue(pass);
            // Cancelling at head skips the whole handler body, so its own blocking pose is never
            // applied.
            cir.cancel();
        }
    }
}
