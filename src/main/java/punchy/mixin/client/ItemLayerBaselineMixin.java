/*
 * Swaps an item layer's display transform for the baseline use transform from PunchyArmRenderer
 * for one draw call. The HEAD injection saves the layer's own transform and installs the baseline,
 * and the RETURN injection puts the saved transform back. The two fields carry that state from one
 * injection to the other on the same layer instance.
 */
package punchy.mixin.client;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_804;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.render.PunchyArmRenderer;
import punchy.mixin.client.accessor.ItemStackRenderStateLayerAccessor;

/**
 * While a use baseline is set, an item layer is drawn with it in place of its own display transform, which is
 * put back after.
 */
@Mixin(net.minecraft.class_10444.class_10446.class)
public abstract class ItemLayerBaselineMixin {
    private class_804 punchy$ownTransform;
    private boolean punchy$baselineApplied;

    @Inject(method = "method_65614(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V", at = @At("HEAD"))
    private void punchy$applyBaseline(class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, CallbackInfo ci) {
        class_804 baseline = PunchyArmRenderer.getBaselineUseTransform();
        if (baseline == null) {
            return;
        }
        ItemStackRenderStateLayerAccessor layer = (ItemStackRenderStateLayerAccessor) this;
        punchy$ownTransform = layer.punchy$getTransform();
        punchy$baselineApplied = true;
        layer.punchy$setTransform(baseline);
    }

    @Inject(method = "method_65614(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V", at = @At("RETURN"))
    private void punchy$restoreTransform(class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, CallbackInfo ci) {
        // Restores only if this layer's HEAD hook made the swap, so a draw with no baseline leaves
        // the transform alone. Resetting the flag keeps a later draw without a baseline from
        // restoring a stale transform.
        if (punchy$baselineApplied) {
            ((ItemStackRenderStateLayerAccessor) this).punchy$setTransform(punchy$ownTransform);
            punchy$baselineApplied = false;
        }
    }
}
