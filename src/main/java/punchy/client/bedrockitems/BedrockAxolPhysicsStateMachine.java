package punchy.client.bedrockitems;

import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Feedback of a held axolotl model to the player's motion, advanced each client tick: it leans into falls,
 * dips and squashes on landing with a wave through the legs, rolls as the player turns and sways with the walk.
 * At rest the pose is the identity.
 */
public final class BedrockAxolPhysicsStateMachine {
    private static final float[] REST = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1};
    private float[] previous = REST.clone();
    private float[] current = REST.clone();
    private boolean wasOnGround = true;
    private float lastYaw = Float.NaN;
    private int fallTicks;
    private int ticks;
    private float impact;
    private float roll;

    public record FeedbackPose(float impactWave, float armRaiseGate, float landingPunch, float walkPitchDeg, float translateXUnits,
                               float translateYUnits, float translateZUnits, float highFallLiftUnits, float pitchDeg, float rollDeg,
                               float scaleX, float scaleY, float scaleZ) {
        public boolean isIdentity() {
            float[] values = {impactWave, armRaiseGate, landingPunch, walkPitchDeg, translateXUnits, translateYUnits, translateZUnits,
                highFallLiftUnits, pitchDeg, rollDeg, scaleX, scaleY, scaleZ};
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
        ticks++;
        float vy = (float) player.method_18798().field_1351;
        boolean onGround = player.method_24828();
        float yaw = player.method_36454();
        float yawDelta = Float.isNaN(lastYaw) ? 0.0f : class_3532.method_15393(yaw - lastYaw);
        lastYaw = yaw;
        boolean falling = !onGround && vy < 0.0f;
        fallTicks = falling ? fallTicks + 1 : 0;
        impact = !wasOnGround && onGround ? 1.0f : impact * 0.7f;
        if (impact < 0.01f) {
            impact = 0.0f;
        }
        wasOnGround = onGround;
        roll = class_3532.method_15363(roll * 0.8f + yawDelta * 0.5f, -25.0f, 25.0f);
        if (Math.abs(roll) < 0.01f) {
            roll = 0.0f;
        }
        float walk = player.field_53039 * (float) Math.PI;
        current = new float[] {
            impact * class_3532.method_15374(ticks * 1.5f),
            class_3532.method_15363(fallTicks / 6.0f, 0.0f, 1.0f),
            impact,
            class_3532.method_15374(walk) * player.field_7483 * 10.0f,
            -roll * 0.01f,
            -impact * 0.05f,
            0.0f,
            fallTicks > 10 ? Math.min(0.1f, (fallTicks - 10) * 0.01f) : 0.0f,
            falling ? -class_3532.method_15363(-vy * 30.0f, 0.0f, 25.0f) : impact * 12.0f,
            roll,
            1.0f + impact * 0.08f,
            1.0f - impact * 0.12f,
            1.0f + impact * 0.08f};
    }

    public FeedbackPose pose(float partialTicks) {
        float[] v = new float[REST.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = class_3532.method_16439(partialTicks, previous[i], current[i]);
        }
        return new FeedbackPose(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12]);
    }
}
