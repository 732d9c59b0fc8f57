package punchy.client.bedrockitems;

import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * What the held-model feedback machines share: each client tick they read the landing impact and the turn
 * roll from the player's motion and work out that tick's pose values, which a frame interpolates.
 */
abstract class MotionFeedbackStateMachine {
    private final float[] rest;
    private final float rollGain;
    private final float maxRoll;
    private float[] previous;
    private float[] current;
    /**
     * Starts on the ground so that the first tick never counts as a landing.
     */
    private boolean wasOnGround = true;
    /**
     * NaN marks the first tick, whose yaw change counts as 0 instead of a jump from an unknown
     * yaw.
     */
    private float lastYaw = Float.NaN;
    /** 1 on the landing tick, then decaying. */
    protected float impact;
    /** Degrees, following the player's turning. */
    protected float roll;

    MotionFeedbackStateMachine(float[] rest, float rollGain, float maxRoll) {
        this.rest = rest;
        this.rollGain = rollGain;
        this.maxRoll = maxRoll;
        this.previous = rest.clone();
        this.current = rest.clone();
    }

    public void tick(class_746 player) {
        // Next must return a new array each tick; a reused one would make previous and current the
        // same array and stop interpolation.
        previous = current;
        boolean onGround = player.method_24828();
        float yaw = player.method_36454();
        float yawDelta = Float.isNaN(lastYaw) ? 0.0f : class_3532.method_15393(yaw - lastYaw);
        lastYaw = yaw;
        // Impact decays by 0.7 per tick: 1, 0.7, 0.49 and so on. It reaches 0 on the thirteenth
        // tick after landing, when it would drop below 0.01.
        impact = !wasOnGround && onGround ? 1.0f : impact * 0.7f;
        if (impact < 0.01f) {
            impact = 0.0f;
        }
        wasOnGround = onGround;
        roll = class_3532.method_15363(roll * 0.8f + yawDelta * rollGain, -maxRoll, maxRoll);
        // Small values snap to 0 so that values can settle on the rest pose and pass the identity
        // check.
        if (Math.abs(roll) < 0.01f) {
            roll = 0.0f;
        }
        current = next(player, (float) player.method_18798().field_1351, onGround);
    }

    /** This tick's pose values, in the order of the rest values. */
    protected abstract float[] next(class_746 player, float velocityY, boolean onGround);

    protected float[] interpolate(float partialTicks) {
        // The arrays from next must be at least as long as the rest values.
        float[] values = new float[rest.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = class_3532.method_16439(partialTicks, previous[i], current[i]);
        }
        return values;
    }

    static boolean isRest(float[] values, float[] rest) {
        // Compares only as many values as are passed in, with a tolerance of 1e-4 each; rest must
        // be at least that long.
        for (int i = 0; i < values.length; i++) {
            if (Math.abs(values[i] - rest[i]) > 1.0e-4f) {
                return false;
            }
        }
        return true;
    }
}
