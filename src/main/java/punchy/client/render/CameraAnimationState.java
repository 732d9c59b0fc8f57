/*
 * Extracts a camera offset and rotation from an animated model part. update compares the part's
 * explicit transform with the matrix its own translation, rotation and scale fields would give.
 * The difference is scaled, its axes are remapped, and the result is stored in static state read
 * through rotation and offset. A part that is null, not a TransformablePart, or has no explicit
 * transform clears that state. Because the state is shared, readers see whatever the latest update
 * or clear left behind.
 */
package punchy.client.render;

import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import punchy.client.access.TransformablePart;

public final class CameraAnimationState {
    /**
     * Public and mutable. By default, positions are divided by 16 and rotations are left unscaled.
     */
    public static float CAMERA_POS_SCALE = 1.0f / 16.0f;
    public static float CAMERA_ROT_SCALE = 1f;

    private static final float EPSILON = 1.0e-4f;
    private static final Quaternionf ROTATION = new Quaternionf();
    private static final Vector3f OFFSET = new Vector3f();
    private static boolean active;

    private CameraAnimationState() {
    }

    public static void clear() {
        ROTATION.identity();
        OFFSET.zero();
        active = false;
    }

    public static void update(class_630 cameraPart) {
        if (cameraPart == null) {
            clear();
            return;
        }
        if (!(cameraPart instanceof TransformablePart transformable)) {
            clear();
            return;
        }

        Matrix4f explicit = transformable.punchy$getExplicitTransform();
        if (explicit == null) {
            clear();
            return;
        }

        Matrix4f base = new Matrix4f()
            .translate(cameraPart.field_3657, cameraPart.field_3656, cameraPart.field_3655)
            .rotateZ(cameraPart.field_3674)
            .rotateY(cameraPart.field_3675)
            .rotateX(cameraPart.field_3654)
            .scale(cameraPart.field_37938, cameraPart.field_37939, cameraPart.field_37940);

        Matrix4f baseInv = new Matrix4f(base).invert();
        // Multiplying the inverse of base by explicit isolates what the animation adds on top of
        // the part's own pose. When explicit equals base, anim is the identity.
        Matrix4f anim = baseInv.mul(explicit, new Matrix4f());

        Vector3f delta = anim.getTranslation(new Vector3f()).mul(CAMERA_POS_SCALE);
        delta.x = -delta.x; // mirror X
        Quaternionf rot = new Quaternionf();
        anim.getUnnormalizedRotation(rot);
        rot.normalize();
        Vector3f euler = rot.getEulerAnglesZYX(new Vector3f());
        // Remaps the angles: X is negated, Y and Z are swapped, and both are then negated.
        // Example: (0.1, 0.2, 0.3) becomes (-0.1, -0.3, -0.2).
        euler.x = -euler.x;
        float swap = euler.y;
        euler.y = euler.z;
        euler.z = swap;
        euler.y = -euler.y;
        euler.z = -euler.z;
        euler.mul(CAMERA_ROT_SCALE);
        rot.rotationZYX(euler.z, euler.y, euler.x);

        ROTATION.set(rot);
        OFFSET.set(delta);
        // Active once the offset's squared length exceeds 1e-4 (a length above 0.01), or the
        // rotation's w differs from 1 by more than 1e-4.
        active = delta.lengthSquared() > EPSILON || Math.abs(ROTATION.w - 1.0f) > EPSILON;
    }

    public static boolean isActive() {
        return active;
    }

    public static Quaternionf rotation() {
        // Returns a copy, so callers cannot alter the shared state; offset does the same.
        return new Quaternionf(ROTATION);
    }

    public static Vector3f offset() {
        return new Vector3f(OFFSET);
    }
}
