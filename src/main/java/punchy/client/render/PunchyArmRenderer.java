package punchy.client.render;

import java.util.List;
import java.util.Map;

import net.minecraft.class_10444;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1806;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import punchy.client.access.TransformablePart;
import punchy.client.animation.PoseHandler;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.bedrockitems.BedrockItemSystem;
import punchy.client.state.HandEquipStateMachine;
import punchy.client.state.MovementStateMachine;
import punchy.config.PunchyConfig;
import punchy.mixin.client.accessor.ItemInHandRendererInvoker;
import punchy.mixin.client.accessor.ItemStackRenderStateAccessor;
import punchy.mixin.client.accessor.ItemStackRenderStateLayerAccessor;

/**
 * Draws the first-person hands the mod handles, at the start of the game's hand pass. Each arm turns about
 * its shoulder with the walk and sprint motion and the pose player's pose, is lowered while its item is
 * handed in, kicks back after a shield block, and then shows the bare arm or the held item: maps and boats the
 * mod's own way, items with a bedrock definition through it, axolotl buckets and slime the mod's own way, and
 * the rest in the arm's third-person display context, since the animated arm holds them as a character does.
 */
public final class PunchyArmRenderer {
    /** The arm's shoulder pivot in view space, for the right arm. */
    private static final float SHOULDER_X = 0.36f;
    private static final float SHOULDER_Y = -0.18f;
    private static final float SHOULDER_Z = -0.56f;
    /**
     * An empty model part used only to carry the camera bone's transform to CameraAnimationState.
     */
    private static final class_630 CAMERA_PART = new class_630(List.of(), Map.of());

    private static class_804 baselineUseTransform;
    /**
     * True only during the display-context render call in renderHeldItem; the finally there clears
     * it even if that render throws.
     */
    private static boolean forceVanillaDisplay;

    private PunchyArmRenderer() {
    }

    public static void renderFirstPerson(class_759 renderer, class_746 player, float partialTicks, class_4587 poseStack,
                                         class_4597.class_4598 buffers, int light) {
        class_310 client = class_310.method_1551();
        // Draws only in first-person view with the mod enabled.
        if (player == null || !PunchyConfig.isModEnabled() || !client.field_1690.method_31044().method_31034()) {
            return;
        }
        // The camera and slime state update once a frame, before either hand and even when no hand
        // is drawn.
        updateCamera(partialTicks);
        SlimeInHandPhysics.get().updateFrame(player);
        for (class_1268 hand : class_1268.values()) {
            // The same hands whose game render the hand-render hook cancels.
            if (!HandEquipStateMachine.shouldAllowVanillaHandOut(hand) && (!PunchyConfig.isHandBlacklisted(player, hand)
                    || PunchyAnimationManager.shouldKeepBlacklistedOppositeHandForDualHanded(client, hand))) {
                renderHand(renderer, player, hand, partialTicks, poseStack, buffers, light);
            }
        }
    }

    /** The pose player's camera bone feeds the camera animation, through the camera part's explicit transform. */
    private static void updateCamera(float partialTicks) {
        PoseHandler.BonePose pose = PunchyAnimationManager.POSE_HANDLER.sampleBone("camera", partialTicks);
        ((TransformablePart) CAMERA_PART).punchy$setExplicitTransform(pose == null ? null : new Matrix4f()
            .translate(pose.position())
            .rotateZYX((float) Math.toRadians(pose.rotation().z), (float) Math.toRadians(pose.rotation().y), (float) Math.toRadians(pose.rotation().x)));
        CameraAnimationState.update(CAMERA_PART);
    }

    private static void renderHand(class_759 renderer, class_746 player, class_1268 hand, float partialTicks, class_4587 poseStack,
                                   class_4597 buffers, int light) {
        // The arm comes from the use arm, not the hand. side is +1 for the right arm and −1 for
        // the left, and it mirrors every X offset and swing below.
        class_1306 arm = PunchyAnimationManager.getUseArm(class_310.method_1551(), hand);
        float side = arm == class_1306.field_6183 ? 1.0f : -1.0f;
        class_1799 stack = player.method_5998(hand);
        PoseHandler.BonePose pose = PunchyAnimationManager.POSE_HANDLER.sampleArm(arm, partialTicks);
        // An empty off hand shows only while a clip poses its arm.
        if (stack.method_7960() && hand != class_1268.field_5808 && pose == null) {
            return;
        }
        poseStack.method_22903();
        // Moves to the shoulder so the walk sway and the pose rotate about it; the matching
        // translate back follows the pose.
        poseStack.method_46416(side * SHOULDER_X, SHOULDER_Y, SHOULDER_Z);
        Matrix4f beforeSway = new Matrix4f(poseStack.method_23760().method_23761());
        applyWalk(poseStack, player, side, partialTicks);
        // unsway = before · after⁻¹, so unsway · after gives back the pre-sway matrix. It removes
        // the walk and sprint sway only, not the pose.
        Matrix4f unsway = beforeSway.mul(new Matrix4f(poseStack.method_23760().method_23761()).invert());
        if (pose != null) {
            // Pose positions are in pixels, 16 to a block.
            poseStack.method_46416(pose.position().x / 16.0f, pose.position().y / 16.0f, pose.position().z / 16.0f);
            poseStack.method_22907(new Quaternionf().rotationZYX((float) Math.toRadians(pose.rotation().z),
                (float) Math.toRadians(pose.rotation().y), (float) Math.toRadians(pose.rotation().x)));
        }
        poseStack.method_46416(-side * SHOULDER_X, -SHOULDER_Y, -SHOULDER_Z);
        float equip = HandEquipStateMachine.getEquipProgress(hand, partialTicks);
        if (equip < 1.0f) {
            // Example: equip 0 lowers the arm 0.6 and equip 0.5 lowers it 0.3.
            poseStack.method_46416(0.0f, -(1.0f - equip) * 0.6f, 0.0f);
        }
        // Shield kickback comes after the equip drop, so it applies to whatever the arm shows.
        ShieldImpactPhysics.get().applyTo(poseStack, arm, partialTicks);
        if (stack.method_7960()) {
            ((ItemInHandRendererInvoker) renderer).punchy$renderPlayerArm(poseStack, buffers, light, 0.0f, 0.0f, arm);
        } else {
            // From the arm's pivot to the hand, mirrored by side.
            poseStack.method_46416(side * 0.56f, -0.52f, -0.72f);
            renderHeldItem(renderer, player, hand, arm, stack, partialTicks, poseStack, buffers, light, unsway);
        }
        // Matches the push above; every path past the early return ends here.
        poseStack.method_22909();
    }

    /** The arm swings with the walk (custom walk) and harder with the sprint blend; the arms swing opposite. */
    private static void applyWalk(class_4587 poseStack, class_746 player, float side, float partialTicks) {
        // Scaled by π, so a walk distance of 1 is half a sine period of the swing.
        float walk = class_3532.method_16439(partialTicks, player.field_53038, player.field_53039) * (float) Math.PI;
        float stride = class_3532.method_16439(partialTicks, player.field_7505, player.field_7483);
        if (PunchyConfig.enableCustomWalk() && stride > 0.0f) {
            // The dip follows |cos|, so it bottoms twice a cycle, by up to 0.1 at stride 1.
            poseStack.method_46416(0.0f, -Math.abs(class_3532.method_15362(walk)) * stride * 0.1f, 0.0f);
            // Up to 12° at stride 1; multiplying by side makes the two arms swing opposite.
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_15374(walk) * stride * 12.0f * side));
        }
        float sprint = PunchyConfig.enableSprintArmSwing() ? MovementStateMachine.get().getSprintBlendAlpha() : 0.0f;
        if (sprint > 0.001f) {
            // Up to 30° at full sprint blend, on top of the walk swing.
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_15374(walk) * 30.0f * sprint * side));
        }
    }

    /** Unsway is the view-space matrix that takes the hand's walk and sprint sway back out. */
    private static void renderHeldItem(class_759 renderer, class_746 player, class_1268 hand, class_1306 arm, class_1799 stack,
                                       float partialTicks, class_4587 poseStack, class_4597 buffers, int light, Matrix4f unsway) {
        // Maps return before the bedrock path, so a pack model never replaces them.
        if (stack.method_7909() instanceof class_1806) {
            ((ItemInHandRendererInvoker) renderer).punchy$renderMap(poseStack, buffers, light, stack);
            return;
        }
        // tryRender may decline a boat, which then falls through to the paths below.
        if (BoatInHandRenderer.isBoatStack(stack) && BoatInHandRenderer.tryRender(stack, hand, poseStack, buffers, light)) {
            return;
        }
        // A pack's bedrock model of the item wins over the mod's own ways below. The sway removal is carried into
        // item space: item⁻¹ · unsway · item.
        Matrix4f item = poseStack.method_23760().method_23761();
        // A sway-free frame gives an identity unsway, passed on as null. item is copied before
        // inverting because it is the pose stack's live matrix.
        Matrix4f physicsRemoval = unsway.equals(new Matrix4f(), 1.0e-6f) ? null : new Matrix4f(item).invert().mul(unsway).mul(item);
        if (BedrockItemSystem.get().render(stack, player, arm, poseStack, buffers, light, partialTicks, physicsRemoval)) {
            return;
        }
        // The right arm uses the third-person right-hand context, otherwise the left-hand one.
        class_811 context = arm == class_1306.field_6183 ? class_811.field_4320 : class_811.field_4323;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // An item without a registry id gets "" and matches none of the special paths.
        String path = id == null ? "" : id.method_12832();
        if (path.equals("axolotl_bucket")) {
            AxolotlBucketRenderer.LayerData data = layerData(hand, stack, player, context, poseStack);
            // Without layer data the bucket falls through to the default render.
            if (data != null) {
                AxolotlBucketRenderer.INSTANCE.method_65694(data, context, poseStack, buffers, light, class_4608.field_21444, false);
                return;
            }
        } else if (path.equals("slime_ball")) {
            SlimeInHandPhysics.get().applySlimeBall(poseStack, hand, partialTicks);
        } else if (path.equals("slime_block")) {
            SlimeInHandPhysics.get().applySlimeBlock(poseStack, hand, partialTicks);
        }
        forceVanillaDisplay = true;
        try {
            renderer.method_3233(player, stack, context, poseStack, buffers, light);
        } finally {
            forceVanillaDisplay = false;
        }
    }

    /** The bucket's first model layer, read through the render-state accessors; its display transform is applied, mirrored for the left hand. */
    private static AxolotlBucketRenderer.LayerData layerData(class_1268 hand, class_1799 stack, class_746 player, class_811 context,
                                                            class_4587 poseStack) {
        // A fresh state filled for this stack, context and player, so nothing carries over from
        // other renders.
        class_10444 state = new class_10444();
        class_310.method_1551().method_65386().method_65597(state, stack, context, player);
        ItemStackRenderStateAccessor accessor = (ItemStackRenderStateAccessor) (Object) state;
        // With no active layers there is nothing to copy; the caller then uses the default render.
        if (accessor.punchy$getActiveLayerCount() <= 0) {
            return null;
        }
        ItemStackRenderStateLayerAccessor layer = (ItemStackRenderStateLayerAccessor) (Object) accessor.punchy$getLayers()[0];
        class_804 transform = layer.punchy$getTransform();
        if (transform != null) {
            // The flag is true for the left-hand context, which mirrors the transform.
            transform.method_23075(context == class_811.field_4323, poseStack.method_23760());
        }
        return new AxolotlBucketRenderer.LayerData(hand, layer.punchy$getRenderType(), layer.punchy$getFoilType(),
            layer.punchy$getTintLayers(), layer.punchy$getQuads(), layer.punchy$usesBlockLight());
    }

    /** The pack's display transform of the stack in that context, which a use locks the item's display to. */
    public static class_804 resolveBaselineUseTransform(class_1799 stack, class_811 context, class_1309 entity) {
        // Null without an entity.
        return entity == null ? null : ResourcePackItemTransformResolver.resolve(stack, context);
    }

    public static class_804 getBaselineUseTransform() {
        return baselineUseTransform;
    }

    public static void setBaselineUseTransform(class_804 transform) {
        baselineUseTransform = transform;
    }

    /** True while the mod draws a held item itself in a third-person context. */
    public static boolean shouldForceVanillaDisplay() {
        return forceVanillaDisplay;
    }
}
