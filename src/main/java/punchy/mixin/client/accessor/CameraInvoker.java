package punchy.mixin.client.accessor;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for the camera's protected move along its own axes.
 */
@Mixin(class_4184.class)
public interface CameraInvoker {
    /**
     * Argument order is forward, up, left; callers map camera-space axes onto it.
     */
    @Invoker("method_19324")
    void punchy$moveBy(float forward, float up, float left);
}
