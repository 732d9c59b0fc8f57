/*
 * Drives a per-hand deformation value for held slime items with a damped spring. updateFrame must
 * run once per rendered frame before sampling. It measures real elapsed time, snapshots the
 * player's ground state, vertical speed, fall distance and a key state into shared frame fields,
 * and increments frameId. sampleDeform advances each hand's State at most once per frameId and
 * interpolates between its previous and current value. applySlimeBall and applySlimeBlock turn
 * that value into vertical and horizontal scales along the camera's axes.
 */
package punchy.client.render;

import java.util.EnumMap;

import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;

import org.joml.Quaternionf;

/**
 * Shared spring-damper style deformation signal for held slime visuals.
 *
 * Positive = tall/stretched, negative = wide/squashed.
 */
public final class SlimeInHandPhysics {
    private static final SlimeInHandPhysics INSTANCE = new SlimeInHandPhysics();

    /**
     * Spring constant and damping in per-second units, used with the clamped real-time dt in
     * State.update.
     */
    private static final float STIFFNESS = 192.375f;
    private static final float DAMPING = 32.90625f;

    /**
     * Velocity kicks on leaving the ground and on landing. Both are negative, so each first pushes
     * the value toward squash.
     */
    private static final float JUMP_IMPULSE = -1.8f;
    private static final float LAND_IMPULSE = -9.6f;

    // Fall-stretch cap.
    private static final float FALL_STRETCH_MAX = 0.60f;
    // Fall speed at which the stretch reaches its maximum.
    private static final float FALL_SPEED_MAX = 0.60f;
    /**
     * Fall distance at which both the landing kick and the fall stretch reach full strength.
     */
    private static final float FALL_DISTANCE_MAX = 6.0f;

    // Rising-squash cap.
    private static final float RISE_SQUASH_MAX = 0.45f;
    // Rise speed at which the squash reaches its maximum.
    private static final float RISE_SPEED_MAX = 0.60f;

    /**
     * Hard clamp on the value, which keeps the vertical scale between 0.1 and 1.9.
     */
    private static final float MAX_DEFORM = 0.90f;
    // Horizontal response to the deformation value.
    private static final float XZ_COMP = 0.50f;

    /**
     * Set at construction, so the first updateFrame measures from then; the dt cap keeps that
     * first gap from producing a large step.
     */
    private long lastUpdateTime = System.nanoTime();

    /**
     * Snapshot from the latest updateFrame, shared by both hands' States. frameValid stays false
     * until the first update and after reset.
     */
    private float frameDt;
    private boolean frameOnGround;
    private boolean frameNoGravity;
    private float frameDeltaY;
    private float frameFallDistance;
    private boolean frameJumpPressed;
    private boolean frameValid;
    private long frameId;

    private final EnumMap<class_1268, State> states = new EnumMap<>(class_1268.class);

    public static SlimeInHandPhysics get() {
        return INSTANCE;
    }

    private SlimeInHandPhysics() {
    }

    public void updateFrame(class_746 player) {
        if (player == null) {
            reset();
            return;
        }

        long now = System.nanoTime();
        // Converts nanoseconds to seconds. A frame that takes 250 ms is simulated as 0.1 s, so a
        // stall cannot move the spring far in one step.
        float dt = (now - lastUpdateTime) / 1_000_000_000.0f;
        lastUpdateTime = now;

        // A zero or negative interval leaves frameId unchanged, so no State is stepped again this
        // frame.
        if (dt <= 0.0f) {
            return;
        }
        if (dt > 0.1f) {
            dt = 0.1f;
        }

        frameDt = dt;
        frameOnGround = player.method_24828();
        frameNoGravity = player.method_5740();
        frameDeltaY = (float) player.method_18798().field_1351;
        frameFallDistance = (float) player.field_6017;
        // This key state is passed to State.update as jumpPressed and selects the stronger
        // take-off kick.
        frameJumpPressed = class_310.method_1551().field_1690.field_1903.method_1434();
        frameValid = true;
        frameId++;
    }

    public void applySlimeBall(class_4587 poseStack, class_1268 hand, float partialTicks) {
        if (poseStack == null || hand == null) {
            return;
        }
        float value = sampleDeform(hand, partialTicks);
        if (Math.abs(value) < 0.0001f) {
            return;
        }

        float scaleV = verticalScaleForDeform(value);
        float scaleH = horizontalScaleForDeform(value);

        // Camera-aligned local scaling so stretch/flatten stays relative to the viewer.
        applyCameraAlignedScale(poseStack, scaleH, scaleV);
    }

    public void applySlimeBlock(class_4587 poseStack, class_1268 hand, float partialTicks) {
        if (poseStack == null || hand == null) {
            return;
        }
        float value = sampleDeform(hand, partialTicks);
        if (Math.abs(value) < 0.0001f) {
            return;
        }

        // Anchor scaling to the bottom of the slime block.
        // Block occupies local [-0.5, 0.5] on Y, so bottom is y = -0.5.
        poseStack.method_46416(0.0f, -0.5f, 0.0f);

        float scaleV = verticalScaleForDeform(value);
        float scaleH = horizontalScaleForDeform(value);

        // Bottom-anchored scaling so block bottom stays in place.
        // Camera-aligned horizontal response makes it read correctly while viewed from other angles.
        applyCameraAlignedScale(poseStack, scaleH, scaleV);

        poseStack.method_46416(0.0f, 0.5f, 0.0f);
    }

    /**
     * Exposes the slime block deformation value for the given hand.
     */
    public float sampleSlimeBlockDeform(class_1268 hand, float partialTicks) {
        return sampleDeform(hand, partialTicks);
    }

    /**
     * For example, value 0.6 gives vertical 1.6 and horizontal 0.7, and value -0.4 gives vertical
     * 0.6 and horizontal 1.2. The horizontal change is half the vertical one.
     */
    public static float horizontalScaleForDeform(float value) {
        return 1.0f - value * XZ_COMP;
    }

    public static float verticalScaleForDeform(float value) {
        return 1.0f + value;
    }

    private float sampleDeform(class_1268 hand, float partialTicks) {
        if (hand == null) {
            return 0.0f;
        }
        if (!frameValid) {
            return 0.0f;
        }

        // Each hand gets its own State on first use, but all States step from the same snapshot.
        // The frameId check stops a hand sampled twice in one frame from advancing twice.
        State state = states.computeIfAbsent(hand, h -> new State());
        if (state.lastFrameId != frameId) {
            state.update(frameDt, frameOnGround, frameNoGravity, frameDeltaY, frameFallDistance, frameJumpPressed);
            state.lastFrameId = frameId;
        }
        // Interpolates by partialTicks between the last two spring steps.
        return class_3532.method_16439(partialTicks, state.prevValue, state.value);
    }

    /**
     * Clears every hand and invalidates the snapshot, so sampling returns 0 until updateFrame sees
     * a player again.
     */
    private void reset() {
        lastUpdateTime = System.nanoTime();
        frameValid = false;
        frameId = 0L;
        states.clear();
    }

    /**
     * Zeroes one hand's spring. lastFrameId -1 makes the next sample step that hand again from
     * rest.
     */
    public void resetHand(class_1268 hand) {
        if (hand == null) {
            return;
        }
        State state = states.get(hand);
        if (state != null) {
            state.reset();
        }
    }

    /**
     * Spring state for one hand. prevOnGround starts true, so the first airborne step counts as
     * leaving the ground.
     */
    private static final class State {
        float value;
        float velocity;
        float prevValue;
        /**
         * Largest fall speed and distance seen during the current fall. They size the landing kick
         * and are cleared after it.
         */
        float lastFallSpeed;
        float lastFallDistance;
        boolean prevOnGround = true;
        long lastFrameId = -1L;

        void reset() {
            value = 0.0f;
            velocity = 0.0f;
            prevValue = 0.0f;
            lastFallSpeed = 0.0f;
            lastFallDistance = 0.0f;
            prevOnGround = true;
            lastFrameId = -1L;
        }

        void update(float dt, boolean onGround, boolean noGravity, float deltaY, float fallDistance, boolean jumpPressed) {
            prevValue = value;

            //轨迹决策：
            // 1) 起跳/下落瞬间给冲量
            // 2) 在地表回弹：按下落高度/速度给出冲量，自然往复
            if (prevOnGround && !onGround) {
                // When the key is not down the kick is 65% as strong: -1.17 instead of -1.8.
                float impulse = jumpPressed ? JUMP_IMPULSE : (JUMP_IMPULSE * 0.65f);
                velocity += impulse;
            } else if (!prevOnGround && onGround) {
                // For example, fall distance 3 (factor 0.5) with a peak speed of 0.45 (factor
                // 0.75) gives 0.75, and a kick of -9.6 * 1.125 = -10.8. Across factors 0 to 1 the
                // kick ranges from -5.76 to -12.48.
                float impactFactor = Math.max(
                    class_3532.method_15363(lastFallDistance / FALL_DISTANCE_MAX, 0.0f, 1.0f),
                    class_3532.method_15363(lastFallSpeed / FALL_SPEED_MAX, 0.0f, 1.0f)
                );
                velocity += LAND_IMPULSE * (0.60f + 0.70f * impactFactor);
                lastFallSpeed = 0.0f;
                lastFallDistance = 0.0f;
            }
            prevOnGround = onGround;

            // 目标形变：下落时拉伸，上升时轻微挤压；落地无目标形变，靠弹簧回弹
            float target = 0.0f;
            // The target stays 0 on the ground, when method_5740 is true, or when the vertical
            // speed is within ±0.001.
            if (!onGround && !noGravity) {
                if (deltaY < -0.001f) {
                    float fallSpeed = class_3532.method_15363(-deltaY, 0.0f, FALL_SPEED_MAX);
                    float speedFactor = fallSpeed / FALL_SPEED_MAX;
                    float distanceFactor = class_3532.method_15363(fallDistance / FALL_DISTANCE_MAX, 0.0f, 1.0f);
                    // For example, deltaY -0.3 gives a speed factor of 0.5; with fall distance 4
                    // (factor about 0.67) the target is about 0.6 * 0.67 ≈ 0.4.
                    target = FALL_STRETCH_MAX * Math.max(speedFactor, distanceFactor);
                    lastFallSpeed = Math.max(lastFallSpeed, fallSpeed);
                    lastFallDistance = Math.max(lastFallDistance, fallDistance);
                } else if (deltaY > 0.001f) {
                    float riseSpeed = class_3532.method_15363(deltaY, 0.0f, RISE_SPEED_MAX);
                    float speedFactor = riseSpeed / RISE_SPEED_MAX;
                    target = -RISE_SQUASH_MAX * speedFactor;
                }
            }

            // Velocity is updated first and the new velocity moves the value; the value is then
            // clamped to ±MAX_DEFORM.
            float accel = (-STIFFNESS * (value - target)) - (DAMPING * velocity);
            velocity += accel * dt;
            value += velocity * dt;
            value = class_3532.method_15363(value, -MAX_DEFORM, MAX_DEFORM);

            // Snaps tiny leftover motion to exactly zero at rest, so applySlimeBall and
            // applySlimeBlock skip their transforms.
            if (Math.abs(value) < 0.0001f && Math.abs(velocity) < 0.0001f && target == 0.0f) {
                value = 0.0f;
                velocity = 0.0f;
            }
        }
    }

    /**
     * Rotating by the camera rotation, scaling, then rotating back applies the scale along the
     * camera's axes rather than the item's own. When the camera or its rotation is unavailable,
     * the scale falls back to the local axes.
     */
    private static void applyCameraAlignedScale(class_4587 poseStack, float xzScale, float yScale) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1773 == null || mc.field_1773.method_19418() == null) {
            poseStack.method_22905(xzScale, yScale, xzScale);
            return;
        }

        Quaternionf camRot = mc.field_1773.method_19418().method_23767();
        if (camRot == null) {
            poseStack.method_22905(xzScale, yScale, xzScale);
            return;
        }

        poseStack.method_22907(camRot);
        poseStack.method_22905(xzScale, yScale, xzScale);
        poseStack.method_22907(new Quaternionf(camRot).invert());
    }
}
