package punchy.client.bedrockitems;

import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Feedback of a held pufferfish (or creature) model to the player's motion, advanced each client tick: it
 * tips back while falling and forward on landing, where it puffs up, rolls as the player turns and lifts its
 * fins with speed. At rest the pose is the identity.
 */
public final class BedrockPufferPhysicsStateMachine {
    private static final float[] REST = {0, 0, 0, 0, 0, 1, 1, 1, 0};
    private float[] previous = REST.clone();
    private float[] current = REST.clone();
    private boolean wasOnGround = true;
    private float lastYaw = Float.NaN;
    private float impact;
    private float roll;

    public record FeedbackPose(float pitchDeg, float rollDeg, float translateXUnits, float translateYUnits, float translateZUnits,
                               float scaleX, float scaleY, float scaleZ, float finLift) {
        public boolean isIdentity() {
            float[] values = {pitchDeg, rollDeg, translateXUnits, translateYUnits, translateZUnits, scaleX, scaleY, scaleZ, finLift};
            for (int i = 0; i < values.length; i++) {
                if (Math.abs(values[i] - REST[i]) > 1.0e-4f) {
                    return false;
                }
            }
            return true;
        }
    }

    public void tick(class_746 player) {
        previous = current;
        float vy = (float) player.method_18798().field_1351;
        boolean onGround = player.method_24828();
        float yaw = player.method_36454();
        float yawDelta = Float.isNaN(lastYaw) ? 0.0f : class_3532.method_15393(yaw - lastYaw);
        lastYaw = yaw;
        impact = !wasOnGround && onGround ? 1.0f : impact * 0.7f;
        if (impact < 0.01f) {
            impact = 0.0f;
        }
        wasOnGround = onGround;
        roll = class_3532.method_15363(roll * 0.8f + yawDelta * 0.4f, -20.0f, 20.0f);
        if (Math.abs(roll) < 0.01f) {
            roll = 0.0f;
        }
        boolean falling = !onGround && vy < 0.0f;
        float fall = falling ? class_3532.method_15363(-vy, 0.0f, 1.0f) : 0.0f;
        float puff = 1.0f + impact * 0.15f;
        current = new float[] {
            falling ? -fall * 30.0f : impact * 15.0f,
            roll,
            -roll * 0.01f,
            fall * 0.05f - impact * 0.03f,
            0.0f,
            puff,
            puff,
            puff,
            class_3532.method_15363(fall * 2.0f + impact, 0.0f, 1.0f)};
    }

    public FeedbackPose pose(float partialTicks) {
        float[] v = new float[REST.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = class_3532.method_16439(partialTicks, previous[i], current[i]);
        }
        return new FeedbackPose(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
    }
}
