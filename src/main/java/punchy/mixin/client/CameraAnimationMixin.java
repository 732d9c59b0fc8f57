package punchy.mixin.client;

import net.minecraft.class_1297;
import net.minecraft.class_1922;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.render.CameraAnimationState;
import punchy.mixin.client.accessor.CameraInvoker;

/**
 * While a clip's camera bone moves the camera, the finished camera setup is offset (in camera space) and turned
 * by it.
 */
@Mixin(net.minecraft.class_4184.class)
public abstract class CameraAnimationMixin {
    /**
     * Runs at RETURN, so the clip's offset and turn apply on top of the camera setup the game has
     * already finished.
     */
    @Inject(method = "method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V", at = @At("RETURN"))
    private void punchy$applyCameraAnimation(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
                                             float tickDelta, CallbackInfo ci) {
        // With no active clip the camera is left exactly as the game set it.
        if (!CameraAnimationState.isActive()) {
            return;
        }
        // The invoker takes forward, up, left. So an offset z of -1 moves one block forward, and
        // an x of -1 moves one block left.
        Vector3f offset = CameraAnimationState.offset();
        // Forward is -Z and left is -X in camera space.
        ((CameraInvoker) this).punchy$moveBy(-offset.z, offset.y, -offset.x);
        ((net.minecraft.class_4184) (Object) this).method_23767().mul(CameraAnimationState.rotation());
    }
}
