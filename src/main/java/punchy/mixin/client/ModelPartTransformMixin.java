package punchy.mixin.client;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;

import punchy.client.access.TransformablePart;

/**
 * Holds the explicit transform the animation code sets on a model part.
 */
@Mixin(net.minecraft.class_630.class)
public abstract class ModelPartTransformMixin implements TransformablePart {
    /**
     * Null when none is set. The caller's matrix is kept by reference, not copied.
     */
    private Matrix4f punchy$explicitTransform;

    @Override
    public Matrix4f punchy$getExplicitTransform() {
        return punchy$explicitTransform;
    }

    @Override
    public void punchy$setExplicitTransform(Matrix4f transform) {
        punchy$explicitTransform = transform;
    }
}
