// Stand-in for the game's Transformation (intermediary class_804): an item display transform, rotation in
// degrees (X, then Y, then Z), translation in blocks and scale.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record class_804(Vector3f comp_3747, Vector3f comp_3748, Vector3f comp_3749) {
    public static final class_804 IDENTITY = new class_804(new Vector3f(), new Vector3f(), new Vector3f(1.0f, 1.0f, 1.0f));

    /** Applies the transform to the pose, mirrored across X for the left hand. */
    public void method_23075(boolean leftHanded, class_4587.class_4665 pose) {
        float sign = leftHanded ? -1.0f : 1.0f;
        pose.method_23761().translate(sign * comp_3748.x, comp_3748.y, comp_3748.z);
        Quaternionf rotation = new Quaternionf().rotationXYZ((float) Math.toRadians(comp_3747.x),
            (float) Math.toRadians(sign * comp_3747.y), (float) Math.toRadians(sign * comp_3747.z));
        // Scales only the position matrix; the game also adjusts the normal matrix for the scale.
        pose.method_23761().rotate(rotation).scale(comp_3749);
        pose.method_23762().rotate(rotation);
    }
}
