/*
 * Invokers that let outside code call class_759's method_3219 and method_3223 directly. Mixin
 * binds each invoker to the target method with that name and matching parameter types, so the
 * parameter order here must match each target's descriptor exactly.
 */
package punchy.mixin.client.accessor;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_759.class)
public interface ItemInHandRendererInvoker {
    @Invoker("method_3219")
    void punchy$renderPlayerArm(class_4587 poseStack, class_4597 bufferSource, int combinedLight, float equipProgress, float swingProgress, class_1306 handSide);

    @Invoker("method_3223")
    void punchy$renderMap(class_4587 poseStack, class_4597 bufferSource, int combinedLight, class_1799 itemStack);
}
