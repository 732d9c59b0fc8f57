package punchy.mixin.client;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.render.HandRenderBobContext;

/**
 * Records the walk phase and bob the game's view-bob step uses, computed as that step computes them, so the
 * hand pass can undo the bob exactly.
 */
@Mixin(net.minecraft.class_757.class)
public abstract class GameRendererViewBobMixin {
    /**
     * Runs at HEAD, before the bob step, so the hand pass reads the same frame's walk phase and
     * bob.
     */
    @Inject(method = "method_3186(Lnet/minecraft/class_4587;F)V", at = @At("HEAD"))
    private void punchy$recordViewBob(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        class_746 player = class_310.method_1551().field_1724;
        // With no player nothing is recorded for this frame.
        if (player == null) {
            return;
        }
        float moved = player.field_53039 - player.field_53038;
        // Walk phase advanced by tickDelta and negated. With 0.3 and 0.25 stored: tickDelta 0
        // gives -0.3, and 0.5 gives -0.325.
        float walk = -(player.field_53039 + moved * tickDelta);
        HandRenderBobContext.record(walk, class_3532.method_16439(tickDelta, player.field_7505, player.field_7483));
    }
}
