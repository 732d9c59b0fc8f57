/*
 * Hooks class_759 so that PunchyArmRenderer draws the first-person arms while vanilla arm drawing
 * is cancelled or replaced per hand. At the head of method_22976 it opens a HandRenderBobContext,
 * may undo the bob on the pose stack, and calls the custom renderer; the RETURN hook closes the
 * context. method_3228 is cancelled for the local player's hands unless the mod is off, the
 * vanilla hand is let out or the hand is blacklisted. Its call to method_3219 is redirected so the
 * vanilla arm is drawn only in those three cases. Around method_3233 it swaps in a per-thread
 * baseline use transform and restores it on return, and it can remap the display context when the
 * up vectors of the paired transforms diverge.
 */
package punchy.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.render.HandRenderBobContext;
import punchy.client.render.PunchyArmRenderer;
import punchy.client.render.ToolKindResolver;
import punchy.client.render.UseAnimationSuppressor;
import punchy.client.renderer.layer.VanillaFirstPersonItemLayer;
import punchy.client.state.HandEquipStateMachine;
import punchy.client.state.MovementStateMachine;
import punchy.client.state.UseItemStateMachine;
import punchy.config.PunchyConfig;
import punchy.mixin.client.accessor.ItemInHandRendererInvoker;

@Mixin(net.minecraft.class_759.class)
public class ItemInHandRendererMixin {

    /**
     * Per-thread copy of the renderer's baseline transform, saved before the HEAD hook of
     * method_3233 replaces it, so the RETURN hook can put it back.
     */
    private static final ThreadLocal<net.minecraft.class_804> PUNCHY_PREV_BASELINE = new ThreadLocal<>();
    /**
     * True only between a HEAD hook that installed a baseline and the matching restore; each
     * thread starts at false.
     */
    private static final ThreadLocal<Boolean> PUNCHY_BASELINE_ACTIVE = ThreadLocal.withInitial(() -> false);

    @Inject(method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V", at = @At("HEAD"))
    private void punchy$renderFirstPersonModel(
            float partialTicks,
            net.minecraft.class_4587 poseStack,
            net.minecraft.class_4597.class_4598 bufferSource,
            net.minecraft.class_746 player,
            int combinedLight,
            CallbackInfo ci) {
        // The context opened here is closed by punchy$endHandRenderContext at RETURN. The bob
        // correction below reads the last sample held in HandRenderBobContext.
        HandRenderBobContext.begin();
        if (punchy$shouldSuppressVanillaHandBob(player)) {
            punchy$applyInverseVanillaBob(poseStack);
        }
        // The custom arms are drawn at HEAD, before vanilla's own body runs, on the pose stack
        // that may have been counter-bobbed.
        PunchyArmRenderer.renderFirstPerson((net.minecraft.class_759) (Object) this, player, partialTicks, poseStack, bufferSource, combinedLight);
    }

    /**
     * With require = 0, failing to find this RETURN target is not an error, but end is then never
     * called.
     */
    @Inject(method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V", at = @At("RETURN"), require = 0)
    private void punchy$endHandRenderContext(
            float partialTicks,
            net.minecraft.class_4587 poseStack,
            net.minecraft.class_4597.class_4598 bufferSource,
            net.minecraft.class_746 player,
            int combinedLight,
            CallbackInfo ci) {
        HandRenderBobContext.end();
    }

    @Inject(
            method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"),
            cancellable = true)
    private void punchy$cancelVanillaArms(
            net.minecraft.class_742 player,
            float partialTick,
            float pitch,
            net.minecraft.class_1268 hand,
            float swingProgress,
            net.minecraft.class_1799 item,
            float equippedProgress,
            net.minecraft.class_4587 poseStack,
            net.minecraft.class_4597 bufferSource,
            int combinedLight,
            CallbackInfo ci) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // When method_31034 is false for the current perspective, this hook returns without
        // cancelling and method_3228 runs. Its arm call still goes through the redirect below.
        if (!mc.field_1690.method_31044().method_31034()) {
            return;
        }
        if (mc.field_1724 != player) {
            return;
        }
        if (!PunchyConfig.isModEnabled()) {
            return;
        }
        // When the vanilla hand is let out and it is the hand in use, that hand's suppressor state
        // and the global force flag are cleared, and the vanilla method then runs.
        if (HandEquipStateMachine.shouldAllowVanillaHandOut(hand)) {
            if (punchy$isActiveUseHand(player, hand)) {
                UseAnimationSuppressor.clear(hand);
                UseAnimationSuppressor.clearMeshStart(hand);
                UseAnimationSuppressor.force(false);
            }
            return;
        }
        if (PunchyConfig.isHandBlacklisted(player, hand)) {
            // Checked before the use-hand reset, so in the dual-handed case the suppressor state
            // is left as it is.
            if (PunchyAnimationManager.shouldKeepBlacklistedOppositeHandForDualHanded(mc, hand)) {
                // Blacklisted hand is left to the custom renderer for dual-handed use.
                ci.cancel();
                return;
            }
            if (punchy$isActiveUseHand(player, hand)) {
                UseAnimationSuppressor.clear(hand);
                UseAnimationSuppressor.clearMeshStart(hand);
                UseAnimationSuppressor.force(false);
            }
            return;
        }
        // Every remaining case skips vanilla rendering of this hand entirely.
        ci.cancel();
    }

    /**
     * True only when the player is using an item and method_6058 reports this same hand.
     */
    private static boolean punchy$isActiveUseHand(net.minecraft.class_742 player, net.minecraft.class_1268 hand) {
        return player != null
                && hand != null
                && player.method_6115()
                && player.method_6058() == hand;
    }

    /**
     * Blacklisting either hand turns the correction off for both hands, and so does riding a
     * class_10255. Otherwise it is on with custom walk, or with sprint arm swing once the sprint
     * blend alpha passes 0.001, so a near-zero blend does not trigger it.
     */
    private static boolean punchy$shouldSuppressVanillaHandBob(net.minecraft.class_746 player) {
        if (!PunchyConfig.isModEnabled()) {
            return false;
        }
        if (player != null
                && (PunchyConfig.isHandBlacklisted(player, net.minecraft.class_1268.field_5808)
                || PunchyConfig.isHandBlacklisted(player, net.minecraft.class_1268.field_5810))) {
            return false;
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc != null && punchy$isBoatVehicle(mc.field_1724)) {
            return false;
        }
        if (PunchyConfig.enableCustomWalk()) {
            return true;
        }
        if (PunchyConfig.enableSprintArmSwing()) {
            return MovementStateMachine.get().getSprintBlendAlpha() > 0.001f;
        }
        return false;
    }

    /**
     * Applies negated rotations and a negated translation built from the last walk distance and
     * bob sample, and does nothing without a sample. Example: walk 0.5 and bob 1 give phase π/2,
     * sin 1 and cos 0. That yields a field_40714 rotation of about -0.99 degrees
     * (|cos(π/2-0.2)|·5), a field_40718 rotation of -3 degrees and a translation of (-0.5, 0, 0).
     */
    private static void punchy$applyInverseVanillaBob(net.minecraft.class_4587 poseStack) {
        if (poseStack == null || !HandRenderBobContext.hasBobSample()) {
            return;
        }
        float walk = HandRenderBobContext.getLastWalkDist();
        float bob = HandRenderBobContext.getLastBob();
        float phase = walk * (float) Math.PI;
        float sin = net.minecraft.class_3532.method_15374(phase);
        float cos = net.minecraft.class_3532.method_15362(phase);
        poseStack.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-Math.abs(net.minecraft.class_3532.method_15362(phase - 0.2f) * bob) * 5.0f));
        poseStack.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(-(sin * bob * 3.0f)));
        poseStack.method_46416(-(sin * bob * 0.5f), Math.abs(cos * bob), 0.0f);
    }

    /**
     * Replaces method_3228's call to method_3219; the trailing parameters are method_3228's own
     * arguments, passed in by the redirect. The arm is drawn through the invoker only in the three
     * cases below, and otherwise nothing is drawn here.
     */
    @Redirect(
            method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_759;method_3219(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;IFFLnet/minecraft/class_1306;)V"))
    private void punchy$renderCustomArm(
            net.minecraft.class_759 instance,
            net.minecraft.class_4587 poseStack,
            net.minecraft.class_4597 bufferSource,
            int combinedLight,
            float equipProgress,
            float swingProgress,
            net.minecraft.class_1306 arm,
            net.minecraft.class_742 player,
            float partialTicks,
            float pitch,
            net.minecraft.class_1268 hand,
            float swingProgressArg,
            net.minecraft.class_1799 stack,
            float equippedProgress,
            net.minecraft.class_4587 originalPoseStack,
            net.minecraft.class_4597 originalBufferSource,
            int originalLight) {
        if (!PunchyConfig.isModEnabled()) {
            ((ItemInHandRendererInvoker) instance).punchy$renderPlayerArm(poseStack, bufferSource, combinedLight, equipProgress, swingProgress, arm);
            return;
        }
        if (HandEquipStateMachine.shouldAllowVanillaHandOut(hand)) {
            ((ItemInHandRendererInvoker) instance).punchy$renderPlayerArm(poseStack, bufferSource, combinedLight, equipProgress, swingProgress, arm);
            return;
        }
        if (PunchyConfig.isHandBlacklisted(player, hand)) {
            ((ItemInHandRendererInvoker) instance).punchy$renderPlayerArm(poseStack, bufferSource, combinedLight, equipProgress, swingProgress, arm);
            return;
        }
    }

    /**
     * Tests the entity's method_5854 against class_10255; a null entity gives false.
     */
    private static boolean punchy$isBoatVehicle(net.minecraft.class_1309 entity) {
        return entity != null && entity.method_5854() instanceof net.minecraft.class_10255;
    }

    @Inject(method = "method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"))
    private void punchy$lockUseDisplayBaseline(
            net.minecraft.class_1309 entity,
            net.minecraft.class_1799 stack,
            net.minecraft.class_811 displayContext,
            net.minecraft.class_4587 poseStack,
            net.minecraft.class_4597 buffer,
            int light,
            CallbackInfo ci) {
        // With the compat option on and method_31034 true, both method_3233 hooks only restore and
        // clear the saved state, and no baseline is set.
        if (shouldSkipRenderItemHooksForInteractiveStuffCompat()) {
            clearBaselineHookState();
            return;
        }
        if (entity == null || stack == null || stack.method_7960()) {
            return;
        }
        if (!entity.method_6115()) {
            return;
        }
        if (PunchyConfig.isItemBlacklisted(stack)) {
            return;
        }
        net.minecraft.class_1799 useStack = entity.method_6030();
        if (useStack == null || useStack.method_7960()) {
            return;
        }
        // Compared with method_31577 rather than by reference, so another instance of the stack in
        // use still qualifies.
        if (!net.minecraft.class_1799.method_31577(stack, useStack)) {
            return;
        }
        // Horn use masked by the state machine keeps the existing baseline.
        if (entity instanceof net.minecraft.class_1657 player && UseItemStateMachine.shouldMaskVanillaHornUse(player, player.method_6058())) {
            return;
        }
        net.minecraft.class_804 baseline = PunchyArmRenderer.resolveBaselineUseTransform(stack, displayContext, entity);
        if (baseline == null) {
            return;
        }
        // The value already in place is saved so the RETURN hook can restore it after this call.
        PUNCHY_PREV_BASELINE.set(PunchyArmRenderer.getBaselineUseTransform());
        PUNCHY_BASELINE_ACTIVE.set(true);
        PunchyArmRenderer.setBaselineUseTransform(baseline);
    }

    @Inject(method = "method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("RETURN"))
    private void punchy$restoreUseDisplayBaseline(
            net.minecraft.class_1309 entity,
            net.minecraft.class_1799 stack,
            net.minecraft.class_811 displayContext,
            net.minecraft.class_4587 poseStack,
            net.minecraft.class_4597 buffer,
            int light,
            CallbackInfo ci) {
        if (shouldSkipRenderItemHooksForInteractiveStuffCompat()) {
            clearBaselineHookState();
            return;
        }
        // Restores only if this thread's HEAD hook installed a baseline; when HEAD exited early,
        // the renderer's value is left alone.
        if (!PUNCHY_BASELINE_ACTIVE.get()) {
            return;
        }
        PunchyArmRenderer.setBaselineUseTransform(PUNCHY_PREV_BASELINE.get());
        PUNCHY_PREV_BASELINE.remove();
        PUNCHY_BASELINE_ACTIVE.set(false);
    }

    /**
     * Replaces method_3233's class_811 argument at HEAD; argsOnly lets it also receive the entity
     * and the stack. field_4320 becomes field_4322 and field_4323 becomes field_4321, but only
     * when both PunchyArmRenderer's switch and the check below agree.
     */
    @ModifyVariable(method = "method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"), argsOnly = true)
    private net.minecraft.class_811 punchy$forceVanillaDisplay(net.minecraft.class_811 displayContext, net.minecraft.class_1309 entity, net.minecraft.class_1799 stack) {
        if (!PunchyArmRenderer.shouldForceVanillaDisplay()) {
            return displayContext;
        }
        if (!shouldForceVanillaDisplay(displayContext, entity, stack)) {
            return displayContext;
        }
        if (displayContext == net.minecraft.class_811.field_4320) {
            return net.minecraft.class_811.field_4322;
        }
        if (displayContext == net.minecraft.class_811.field_4323) {
            return net.minecraft.class_811.field_4321;
        }
        return displayContext;
    }

    /**
     * Only the two contexts above are candidates. The stack in use (unless horn use is masked),
     * class_1835 items, blacklisted items and items resolved as INGREDIENT or FOOD are never
     * remapped. For the rest, it compares the up vector of the baseline for this context with that
     * of its paired context. It remaps when the dot product is below 0.6, which means the two
     * vectors are more than about 53 degrees apart.
     */
    private static boolean shouldForceVanillaDisplay(net.minecraft.class_811 displayContext, net.minecraft.class_1309 entity, net.minecraft.class_1799 stack) {
        if (displayContext != net.minecraft.class_811.field_4320 && displayContext != net.minecraft.class_811.field_4323) {
            return false;
        }
        if (entity == null || stack == null || stack.method_7960()) {
            return false;
        }
        if (entity.method_6115() && !(entity instanceof net.minecraft.class_1657 player
                && UseItemStateMachine.shouldMaskVanillaHornUse(player, player.method_6058()))) {
            net.minecraft.class_1799 using = entity.method_6030();
            if (using != null && !using.method_7960() && net.minecraft.class_1799.method_31577(stack, using)) {
                return false;
            }
        }
        if (stack.method_7909() instanceof net.minecraft.class_1835) {
            return false;
        }
        if (PunchyConfig.isItemBlacklisted(stack)) {
            return false;
        }
        VanillaFirstPersonItemLayer.ToolKind kind = ToolKindResolver.resolveItemKind(stack, VanillaFirstPersonItemLayer.ToolKind.INGREDIENT);
        if (kind == VanillaFirstPersonItemLayer.ToolKind.INGREDIENT || kind == VanillaFirstPersonItemLayer.ToolKind.FOOD) {
            return false;
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null) {
            return false;
        }
        net.minecraft.class_811 firstContext = displayContext == net.minecraft.class_811.field_4320
                ? net.minecraft.class_811.field_4322
                : net.minecraft.class_811.field_4321;
        net.minecraft.class_804 thirdTransform = PunchyArmRenderer.resolveBaselineUseTransform(stack, displayContext, entity);
        net.minecraft.class_804 firstTransform = PunchyArmRenderer.resolveBaselineUseTransform(stack, firstContext, entity);
        // If either context has no baseline, nothing can be compared, so the context is kept.
        if (thirdTransform == null || firstTransform == null) {
            return false;
        }
        org.joml.Vector3f upThird = computeUpVector(thirdTransform);
        org.joml.Vector3f upFirst = computeUpVector(firstTransform);
        if (upThird == null || upFirst == null) {
            return false;
        }
        float dot = upThird.dot(upFirst);
        return dot < 0.6f;
    }

    /**
     * Treats comp_3747 as degrees and builds the matrix Rx·Ry·Rz, so Z acts on the vector first;
     * it then rotates (0,1,0) through it. Example: rotation (90,0,0) maps up to about (0,0,1).
     * Returns null when the transform or its rotation is null.
     */
    private static org.joml.Vector3f computeUpVector(net.minecraft.class_804 transform) {
        if (transform == null || transform.comp_3747() == null) {
            return null;
        }
        org.joml.Vector3f rotation = new org.joml.Vector3f(transform.comp_3747());
        org.joml.Matrix3f matrix = new org.joml.Matrix3f()
                .rotateX((float) Math.toRadians(rotation.x))
                .rotateY((float) Math.toRadians(rotation.y))
                .rotateZ((float) Math.toRadians(rotation.z));
        org.joml.Vector3f up = new org.joml.Vector3f(0.0f, 1.0f, 0.0f);
        matrix.transform(up);
        // Guards normalize against a zero vector; a pure rotation keeps length 1, so this only
        // removes rounding drift.
        if (up.lengthSquared() > 0.0f) {
            up.normalize();
        }
        return up;
    }

    private static boolean shouldSkipRenderItemHooksForInteractiveStuffCompat() {
        if (!PunchyConfig.isInteractiveStuffCompatEnabled()) {
            return false;
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        return mc != null && mc.field_1690 != null && mc.field_1690.method_31044().method_31034();
    }

    /**
     * Restores whatever was saved, which is null when nothing was, and resets the flag, so stale
     * per-thread state cannot carry into a later call.
     */
    private static void clearBaselineHookState() {
        PunchyArmRenderer.setBaselineUseTransform(PUNCHY_PREV_BASELINE.get());
        PUNCHY_PREV_BASELINE.remove();
        PUNCHY_BASELINE_ACTIVE.set(false);
    }

}
