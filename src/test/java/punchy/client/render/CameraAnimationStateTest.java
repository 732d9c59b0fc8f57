/*
 * Checks that CameraAnimationState.update, given a camera model part, is active only while the
 * part carries an explicit transform. The offset comes from that transform measured against the
 * part's rest pose.
 */
package punchy.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.class_630;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import punchy.client.access.TransformablePart;

class CameraAnimationStateTest {
    @Test
    void offsetComesFromTheExplicitTransformOverTheRestPose() {
        class_630 camera = new class_630(List.of(), Map.of());
        // A rest Y of 24 matches the later transform's Y, so only X differs.
        camera.field_3656 = 24.0f;
        TransformablePart part = (TransformablePart) (Object) camera;

        CameraAnimationState.update(camera);
        // With no explicit transform set, update leaves the state inactive.
        assertFalse(CameraAnimationState.isActive());

        // The rest pose plus 16 model pixels along X: one block, mirrored into camera space.
        part.punchy$setExplicitTransform(new Matrix4f().translate(16.0f, 24.0f, 0.0f));
        CameraAnimationState.update(camera);
        assertTrue(CameraAnimationState.isActive());
        assertEquals(new Vector3f(-1.0f, 0.0f, 0.0f), CameraAnimationState.offset());

        // Clearing the transform turns the state off again on the next update.
        part.punchy$setExplicitTransform(null);
        CameraAnimationState.update(camera);
        assertFalse(CameraAnimationState.isActive());
    }
}
