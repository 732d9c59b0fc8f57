// Stand-in for the sword-blocking mod's FirstPersonRenderingHandler: while the player blocks with the hand, it
// turns that hand's pose into its own blocking pose and takes over the hand's rendering.
package fuzs.swordblockingmechanics.client.handler;

import fuzs.puzzleslib.api.event.v1.core.EventResult;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_7833;

public final class FirstPersonRenderingHandler {
    private FirstPersonRenderingHandler() {
    }

    public static EventResult onRenderBothHands(class_759 itemInHandRenderer, class_1268 interactionHand, class_742 player,
                                                class_1306 humanoidArm, class_1799 itemStack, class_4587 poseStack,
                                                class_4597 bufferSource, int combinedLight, float partialTick,
                                                float interpolatedPitch, float swingProgress, float equipProgress, float unusedProgress) {
        if (!player.method_6115() || player.method_6058() != interactionHand) {
            return EventResult.PASS;
        }
        float side = humanoidArm == class_1306.field_6183 ? 1.0f : -1.0f;
        poseStack.method_46416(side * -0.14f, 0.08f, 0.0f);
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(side * 13.0f));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(side * 80.0f));
        return EventResult.INTERRUPT;
    }
}
