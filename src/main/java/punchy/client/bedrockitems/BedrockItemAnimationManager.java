/*
 * Another caller records each arm's bedrock definition and stack through setActive. At render time
 * applyToParts sums two sources for each named part: the definition's own clip, looped on world
 * time, and the pose player's bone sample when the playing clip belongs to this arm. It then
 * writes the result as the part's explicit transform. getActiveEntry maps the playing clip back to
 * the stack's tuning entry.
 */
package punchy.client.bedrockitems;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import punchy.client.access.TransformablePart;
import punchy.client.animation.PoseHandler;
import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyTuningConfig;

/**
 * Animates the bones of the bedrock item each arm holds: the definition's own looping clip, and the clip the
 * pose player plays for that arm on the bones whose names it animates. Both add to a bone's rest pose, which
 * becomes the part's explicit transform.
 */
public final class BedrockItemAnimationManager {
    /**
     * Entries are overwritten by setActive and never removed here, so an arm keeps its last
     * definition and stack.
     */
    private static final Map<class_1306, BedrockItemDefinition> DEFINITION = new EnumMap<>(class_1306.class);
    private static final Map<class_1306, class_1799> STACK = new EnumMap<>(class_1306.class);

    private BedrockItemAnimationManager() {
    }

    /** The definition and stack the arm draws this frame. */
    static void setActive(class_1306 arm, BedrockItemDefinition definition, class_1799 stack) {
        DEFINITION.put(arm, definition);
        STACK.put(arm, stack);
    }

    public static void applyToParts(class_1306 arm, Map<String, class_630> parts, float partialTicks) {
        BedrockItemDefinition definition = DEFINITION.get(arm);
        AnimationClip own = definition == null ? null : PunchyAnimationManager.getClip(definition.getAnimation());
        class_310 client = class_310.method_1551();
        // World ticks plus the partial tick, in seconds, wrapped by the clip length. At tick 130,
        // partial 0.5, with a 2-second clip, this gives 6.525 % 2 = 0.525. With no clip or a
        // length of 0 the time stays at 0, which avoids a modulo by zero.
        float ownTime = own == null || own.getLength() <= 0.0f ? 0.0f
            : ((client.field_1687.method_8510() + partialTicks) / 20.0f) % own.getLength();
        boolean posed = isPosedByClip(arm);
        for (Map.Entry<String, class_630> entry : parts.entrySet()) {
            Vector3f rotation = new Vector3f();
            Vector3f position = new Vector3f();
            boolean animated = false;
            if (own != null) {
                Vector3f ownRotation = own.sampleRotation(entry.getKey(), ownTime);
                Vector3f ownPosition = own.samplePosition(entry.getKey(), ownTime);
                // A part counts as animated only if the own clip has a channel for it. Parts that
                // no source animates are not touched here.
                animated = ownRotation != null || ownPosition != null;
                rotation.add(ownRotation == null ? new Vector3f() : ownRotation);
                position.add(ownPosition == null ? new Vector3f() : ownPosition);
            }
            // sampleBone applies the pose player's blend-out weight, so clip offsets on item bones
            // fade together with the arm pose.
            PoseHandler.BonePose clipPose = posed ? PunchyAnimationManager.POSE_HANDLER.sampleBone(entry.getKey(), partialTicks) : null;
            if (clipPose != null) {
                animated = true;
                rotation.add(clipPose.rotation());
                position.add(clipPose.position());
            }
            if (animated) {
                // The offsets build on the part's own pivot, angles and scale: translate, then
                // rotate Z, Y and X, then scale. Degrees become radians, so a rotation.x of 90
                // adds pi/2 to the part's X angle.
                class_630 part = entry.getValue();
                ((TransformablePart) part).punchy$setExplicitTransform(new Matrix4f()
                    .translate(part.field_3657 + position.x, part.field_3656 + position.y, part.field_3655 + position.z)
                    .rotateZ(part.field_3674 + (float) Math.toRadians(rotation.z))
                    .rotateY(part.field_3675 + (float) Math.toRadians(rotation.y))
                    .rotateX(part.field_3654 + (float) Math.toRadians(rotation.x))
                    .scale(part.field_37938, part.field_37939, part.field_37940));
            }
        }
    }

    private static boolean isPosedByClip(class_1306 arm) {
        class_310 client = class_310.method_1551();
        // Only the arm holding the hand that started the clip is posed. For example, the main hand
        // of a player whose main arm is the left arm poses the left arm.
        return PunchyAnimationManager.POSE_HANDLER.isPlaying() && PunchyAnimationManager.getSourceHand() != null
            && client.field_1724 != null && PunchyAnimationManager.getUseArm(client, PunchyAnimationManager.getSourceHand()) == arm;
    }

    /** The arm's stack's configured entry whose clip is the one playing for that arm. */
    public static PunchyTuningConfig.CustomAnimationEntry getActiveEntry(class_1306 arm) {
        if (!isPosedByClip(arm)) {
            return null;
        }
        AnimationClip playing = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
        for (Map.Entry<String, PunchyTuningConfig.CustomAnimationEntry> entry : PunchyTuningConfig.getEntries(STACK.get(arm)).entrySet()) {
            // An entry's clip name defaults to its key. Matching uses the base name, so a playing
            // mix variant "name.option" still matches the entry "name".
            String clip = entry.getValue().clip != null ? entry.getValue().clip : entry.getKey();
            if (PunchyAnimationManager.isClipNamed(playing, clip)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
