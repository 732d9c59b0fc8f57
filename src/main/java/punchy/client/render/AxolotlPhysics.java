/*
 * Drives two damped springs, roll and lift, from the player's motion to sway a held item. Each
 * update takes the change in camera yaw since the previous call as the roll target and the
 * downward speed as the lift target. It steps each spring once toward its target and stores the
 * results for getRoll and getLift. Wall-clock time between calls only drives a short, slowed lift
 * return after a landing. The springs themselves move one step per call, whatever the frame time.
 */
package punchy.client.render;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_746;

public class AxolotlPhysics {
    private static final float ROLL_STIFFNESS = 0.18f;
    private static final float ROLL_DAMPING = 0.75f;
    private static final float ROLL_MAX_VELOCITY = 0.18f;
    private static final float ROLL_YAW_SCALE = 0.7f;

    private static final float LIFT_STIFFNESS = 0.12f;
    private static final float LIFT_DAMPING = 0.8f;
    private static final float LIFT_MAX_VELOCITY = 0.12f;
    private static final float LIFT_FALL_SCALE = 0.6f;
    private static final float LIFT_FALL_MAX = 0.28f;
    private static final float LIFT_MIN_FALL_SPEED = 0.05f;
    private static final float LANDING_SLOW_TIME = 0.2f;
    private static final float LANDING_RETURN_MULT = 0.5f;

    /**
     * Caps the time step, so a long gap between calls counts as at most 0.1 s against the landing
     * timer.
     */
    private static final float MAX_DT = 0.1f;

    private final SpringAxis rollSpring = new SpringAxis(ROLL_STIFFNESS, ROLL_DAMPING, ROLL_MAX_VELOCITY);
    private final SpringAxis liftSpring = new SpringAxis(LIFT_STIFFNESS, LIFT_DAMPING, LIFT_MAX_VELOCITY);

    private float roll;
    private float lift;

    /**
     * NaN means there is no previous yaw. The first update after a reset therefore sees a yaw
     * delta of 0 instead of a jump.
     */
    private float lastYaw = Float.NaN;
    private long lastUpdateTime = System.nanoTime();
    /**
     * Starts true, so a landing is detected only after an airborne update has actually been seen.
     */
    private boolean prevOnGround = true;
    private float landingSlowTimer;

    public void update(class_746 player) {
        long now = System.nanoTime();
        float dt = (now - lastUpdateTime) / 1_000_000_000.0f;
        lastUpdateTime = now;
        // A non-positive step, meaning no measurable time has passed, leaves all state unchanged,
        // including both springs.
        if (dt <= 0.0f) {
            return;
        }
        if (dt > MAX_DT) {
            dt = MAX_DT;
        }

        float rollTarget = 0.0f;
        float liftTarget = 0.0f;

        if (player != null) {
            float yaw = resolveCameraYaw(player);
            if (Float.isNaN(lastYaw)) {
                lastYaw = yaw;
            }
            // Wraps the difference so that crossing the ±180° seam gives a small delta. For
            // example, going from 179° to -179° gives +2°, not -358°.
            float yawDelta = class_3532.method_15393(yaw - lastYaw);
            lastYaw = yaw;

            // Example: a yaw delta of +2° gives -0.0349 rad * 0.7 ≈ -0.0244 rad as the roll
            // target.
            rollTarget = (float) Math.toRadians(-yawDelta) * ROLL_YAW_SCALE;

            float velY = (float) player.method_18798().field_1351;
            // Only falling faster than 0.05 per tick raises the lift target. The speed is scaled
            // by 0.6 and clamped to [0, 0.28]: falling at 0.3 gives 0.18, and any speed of about
            // 0.47 or more hits the 0.28 cap.
            if (velY < -LIFT_MIN_FALL_SPEED) {
                liftTarget = class_3532.method_15363((-velY) * LIFT_FALL_SCALE, 0.0f, LIFT_FALL_MAX);
            }

            boolean onGround = player.method_24828();
            // A landing is an air-to-ground change between two consecutive updates. It restarts
            // the 0.2 s window of slowed lift return.
            if (!prevOnGround && onGround) {
                landingSlowTimer = LANDING_SLOW_TIME;
            }
            prevOnGround = onGround;
        } else {
            // Without a player both targets stay 0, so the springs settle back to rest. Tracking
            // is reset so that a returning player causes neither a yaw jump nor a false landing.
            lastYaw = Float.NaN;
            prevOnGround = true;
            landingSlowTimer = 0.0f;
        }

        roll = rollSpring.update(rollTarget);

        if (landingSlowTimer > 0.0f) {
            // Counts down in capped seconds and never goes below zero.
            landingSlowTimer = Math.max(0.0f, landingSlowTimer - dt);
        }

        float liftStiffness = LIFT_STIFFNESS;
        float liftDamping = LIFT_DAMPING;
        float liftMaxVelocity = LIFT_MAX_VELOCITY;
        // The slower return applies only while nothing is pushing the lift up. Stiffness and the
        // velocity cap are halved; damping is left unchanged.
        if (landingSlowTimer > 0.0f && liftTarget == 0.0f) {
            liftStiffness *= LANDING_RETURN_MULT;
            liftMaxVelocity *= LANDING_RETURN_MULT;
        }
        lift = liftSpring.update(liftTarget, liftStiffness, liftDamping, liftMaxVelocity);
    }

    public float getRoll() {
        return roll;
    }

    public float getLift() {
        return lift;
    }

    private static float resolveCameraYaw(class_746 player) {
        if (player == null) {
            return 0.0f;
        }
        class_243 view = player.method_5828(1.0f);
        // If the look vector has almost zero length, the method falls back to method_36454 instead
        // of taking atan2 of near-zero values.
        if (view.method_1027() < 1.0e-6) {
            return player.method_36454();
        }
        // Gives a heading in degrees from the horizontal look components. A view along +Z gives
        // 0°, and a view along -X gives atan2(1, 0) = 90°.
        return (float) Math.toDegrees(Math.atan2(-view.field_1352, view.field_1350));
    }

    /**
     * A one-dimensional spring stepped once per call, with no time step. Velocity gains (target -
     * value) * stiffness, is clamped to ±maxVelocity, is then damped, and is added to value.
     */
    private static final class SpringAxis {
        private final float stiffness;
        private final float damping;
        private final float maxVelocity;
        private float value;
        private float velocity;

        SpringAxis(float stiffness, float damping, float maxVelocity) {
            this.stiffness = stiffness;
            this.damping = damping;
            this.maxVelocity = maxVelocity;
        }

        float update(float target) {
            return update(target, stiffness, damping, maxVelocity);
        }

        float update(float target, float stiffness, float damping, float maxVelocity) {
            // Example with the roll settings, from rest toward a target of 0.1: accel = 0.018,
            // velocity = 0.018 (under the 0.18 cap), damped to 0.0135, so value becomes 0.0135.
            float accel = (target - value) * stiffness;
            velocity += accel;
            velocity = class_3532.method_15363(velocity, -maxVelocity, maxVelocity);
            velocity *= damping;
            value += velocity;
            float delta = target - value;
            // When velocity points away from the remaining gap, as after an overshoot, it is cut
            // to a quarter, which curbs oscillation around the target.
            if (Math.signum(velocity) != Math.signum(delta)) {
                velocity *= 0.25f;
            }
            // Snaps exactly to the target once both the gap and the speed are below 0.001, so the
            // output comes to rest instead of drifting forever.
            if (Math.abs(delta) < 1.0e-3f && Math.abs(velocity) < 1.0e-3f) {
                value = target;
                velocity = 0.0f;
            }
            return value;
        }
    }
}
