package punchy.client.bedrockitems;

import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Feedback of a held pufferfish (or creature) model to the player's motion: it tips back while falling and
 * forward on landing, where it puffs up, rolls as the player turns and lifts its fins with the fall. At rest
 * the pose is the identity.
 */
public final class BedrockPufferPhysicsStateMachine extends MotionFeedbackStateMachine {
    /**
     * Order: pitch, roll, X, Y and Z translate, X, Y and Z scale, fin lift. Scales rest at 1,
     * everything else at 0.
     */
    private static final float[] REST = {0, 0, 0, 0, 0, 1, 1, 1, 0};

    public record FeedbackPose(float pitchDeg, float rollDeg, float translateXUnits, float translateYUnits, float translateZUnits,
                               float scaleX, float scaleY, float scaleZ, float finLift) {
        public boolean isIdentity() {
            return isRest(new float[] {pitchDeg, rollDeg, translateXUnits, translateYUnits, translateZUnits, scaleX, scaleY, scaleZ, finLift}, REST);
        }
    }

    BedrockPufferPhysicsStateMachine() {
        // Roll gain 0.4 and roll bound 20 degrees.
        super(REST, 0.4f, 20.0f);
    }

    @Override
    protected float[] next(class_746 player, float velocityY, boolean onGround) {
        // Fall is nonzero only while airborne and moving down.
        float fall = !onGround && velocityY < 0.0f ? class_3532.method_15363(-velocityY, 0.0f, 1.0f) : 0.0f;
        float puff = 1.0f + impact * 0.15f;
        // With fall at 0.5, pitch is -15 degrees and Y translate 0.025. On the landing tick,
        // impact is 1 and fall is 0, so pitch is 15 degrees, puff is 1.15 and Y translate is
        // -0.03.
        return new float[] {
            fall > 0.0f ? -fall * 30.0f : impact * 15.0f,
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
        float[] v = interpolate(partialTicks);
        return new FeedbackPose(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
    }
}
