/*
 * Tests AnimationClip parsing and sampling, and PoseHandler playback, on one JSON clip. Its
 * right_arm rotation keys go from (0,0,0) to (10,20,30) to (10,0,0) over one second, and its
 * position is constant. The first test checks linear interpolation between keys, holding the last
 * key past the end, and null for a bone the clip lacks. The second drives a PoseHandler tick by
 * tick through looping, hold-on-last-frame and play-once modes.
 */
package punchy.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.class_1306;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import punchy.client.animation.data.AnimationClip;

class AnimationClipTest {
    private static AnimationClip clip(String loop) {
        List<AnimationClip> clips = AnimationClip.parseFile(JsonParser.parseString("""
            {"animations": {"animation.swing": {"loop": %s, "animation_length": 1.0, "bones": {
              "right_arm": {"rotation": {"0.0": [0, 0, 0], "0.5": [10, 20, 30], "1.0": [10, 0, 0]}, "position": [1, 2, 3]}}}}}
            """.formatted(loop)).getAsJsonObject());
        return clips.get(0);
    }

    @Test
    void samplesKeyframesLinearly() {
        AnimationClip clip = clip("false");
        assertEquals("swing", clip.getName());
        // At 0.25 s the sample is halfway from the 0.0 key to the 0.5 key, so (0,0,0) to
        // (10,20,30) gives (5,10,15).
        assertEquals(new Vector3f(5, 10, 15), clip.sampleRotation("right_arm", 0.25f));
        assertEquals(new Vector3f(10, 10, 15), clip.sampleRotation("right_arm", 0.75f));
        // Time 2.0 is past animation_length, so the sample stays at the 1.0 key.
        assertEquals(new Vector3f(10, 0, 0), clip.sampleRotation("right_arm", 2.0f));
        assertEquals(new Vector3f(1, 2, 3), clip.samplePosition("right_arm", 0.6f));
        assertNull(clip.sampleRotation("left_arm", 0.5f));
    }

    @Test
    void loopWrapsHoldStaysAndOnceEndsWithBlendOut() {
        PoseHandler pose = new PoseHandler();
        pose.setLooping(true);
        pose.play(clip("true"), 1.0f, true, false);
        for (int i = 0; i < 25; i++) {
            pose.tick();
        }
        // 25 ticks make 1.25 s, and wrapping the 1 s loop leaves 0.25, which also shows that one
        // tick is 0.05 s.
        assertEquals(0.25f, pose.getCurrentTime(), 1.0e-4f);

        AnimationClip hold = clip("\"hold_on_last_frame\"");
        assertTrue(hold.isHoldOnLastFrame());
        pose.setLooping(false);
        pose.play(hold, 1.0f, true, true);
        for (int i = 0; i < 30; i++) {
            pose.tick();
        }
        assertTrue(pose.isPlaying());
        assertEquals(new Vector3f(10, 0, 0), pose.sampleArm(class_1306.field_6183, 1.0f).rotation());

        pose.play(clip("false"), 1.0f, true, false);
        for (int i = 0; i < 20; i++) {
            pose.tick();
        }
        // 20 ticks reach the 1 s end, so a clip that neither loops nor holds has stopped playing
        // here.
        assertFalse(pose.isPlaying());
        // The last frame fades out over four ticks: half way after two.
        pose.tick();
        pose.tick();
        assertEquals(new Vector3f(5, 0, 0), pose.sampleArm(class_1306.field_6183, 1.0f).rotation());
        for (int i = 0; i < 3; i++) {
            pose.tick();
        }
        assertNull(pose.sampleArm(class_1306.field_6183, 0.0f));
    }
}
