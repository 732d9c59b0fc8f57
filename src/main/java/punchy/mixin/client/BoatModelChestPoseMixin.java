package punchy.mixin.client;

import net.minecraft.class_10004;
import net.minecraft.class_3879;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.render.BoatInHandContext;
import punchy.client.render.BoatLidState;

/**
 * During an in-hand boat render, the posed boat model's chest part gives the pose the separately drawn chest
 * takes; a model without one leaves the pose invalid.
 */
@Mixin(net.minecraft.class_10261.class)
public abstract class BoatModelChestPoseMixin {
    private static final String PUNCHY_CHEST_PART = "chest_bottom";

    /**
     * Runs at RETURN so the model parts already hold this state's pose.
     */
    @Inject(method = "method_64516(Lnet/minecraft/class_10004;)V", at = @At("RETURN"))
    private void punchy$captureChestPose(class_10004 state, CallbackInfo ci) {
        // Ordinary boat renders and states without lid support are left untouched.
        if (!BoatInHandContext.isActive() || !(state instanceof BoatLidState lidState)) {
            return;
        }
        class_630 root = ((class_3879) (Object) this).method_63512();
        if (!root.method_41919(PUNCHY_CHEST_PART)) {
            // Clearing stops a chest pose taken from an earlier model from being reused.
            lidState.punchy$clearChestPose();
            return;
        }
        class_630 chest = root.method_32086(PUNCHY_CHEST_PART);
        lidState.punchy$setChestPose(chest.field_3657, chest.field_3656, chest.field_3655, chest.field_3654, chest.field_3675, chest.field_3674);
    }
}
