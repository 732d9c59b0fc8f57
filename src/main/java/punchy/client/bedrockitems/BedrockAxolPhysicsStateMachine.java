/*
 * Turns the player's vertical motion and walking into a 13-value target each tick through next,
 * which the inherited motion-feedback base receives. pose samples the base's interpolated values
 * for the partial tick and unpacks them into FeedbackPose, in the same order as REST.
 */
package punchy.client.bedrockitems;

import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Feedback of a held axolotl model to the player's motion: it leans into falls, dips and squashes on landing
 * with a wave through the legs, rolls as the player turns and sways with the walk. At rest the pose is the
 * identity.
 */
public final class BedrockAxolPhysicsStateMachine extends MotionFeedbackStateMachine {
    /**
     * The order matches the FeedbackPose components. The last three values are scales, so rest
     * means zero offsets and a scale of 1.
     */
    private static final float[] REST = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1};
    private int fallTicks;
    private int ticks;

    public record FeedbackPose(float impactWave, float armRaiseGate, float landingPunch, float walkPitchDeg, float translateXUnits,
                               float translateYUnits, float translateZUnits, float highFallLiftUnits, float pitchDeg, float rollDeg,
                               float scaleX, float scaleY, float scaleZ) {
        public boolean isIdentity() {
            return isRest(new float[] {impactWave, armRaiseGate, landingPunch, walkPitchDeg, translateXUnits, translateYUnits, translateZUnits,
                highFallLiftUnits, pitchDeg, rollDeg, scaleX, scaleY, scaleZ}, REST);
        }
    }

    BedrockAxolPhysicsStateMachine() {
        super(REST, 0.5f, 25.0f);
    }

    @Override
    protected float[] next(class_746 player, float velocityY, boolean onGround) {
        ticks++;
        boolean falling = !onGround && velocityY < 0.0f;
        // Counts ticks of falling in a row and resets on the ground or while rising.
        fallTicks = falling ? fallTicks + 1 : 0;
        float walk = player.field_53039 * (float) Math.PI;
        // The arm raise gate ramps over six falling ticks (3 ticks give 0.5). The high-fall lift
        // starts after 10 ticks and grows 0.01 per tick up to 0.1. The falling pitch is -velocityY
        // * 30, capped at 25 degrees, so a velocityY of -0.5 gives -15.
        return new float[] {
            impact * class_3532.method_15374(ticks * 1.5f),
            class_3532.method_15363(fallTicks / 6.0f, 0.0f, 1.0f),
            impact,
            class_3532.method_15374(walk) * player.field_7483 * 10.0f,
            -roll * 0.01f,
            -impact * 0.05f,
            0.0f,
            fallTicks > 10 ? Math.min(0.1f, (fallTicks - 10) * 0.01f) : 0.0f,
            falling ? -class_3532.method_15363(-velocityY * 30.0f, 0.0f, 25.0f) : impact * 12.0f,
            roll,
            1.0f + impact * 0.08f,
            1.0f - impact * 0.12f,
            1.0f + impact * 0.08f};
    }

    public FeedbackPose pose(float partialTicks) {
        float[] v = interpolate(partialTicks);
        // The indices must stay aligned with the order used by REST and next.
        return new FeedbackPose(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12]);
    }
}
