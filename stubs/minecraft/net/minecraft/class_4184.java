// Stand-in for the game's Camera (intermediary class_4184): placed at the focused entity's eyes each frame and
// turned by its yaw and pitch.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private static final double EYE_HEIGHT = 1.62;
    /** position */
    private class_243 field_18712 = class_243.field_1353;
    /** rotation */
    private final Quaternionf field_21518 = new Quaternionf();

    public Quaternionf method_23767() {
        return field_21518;
    }

    public class_243 method_19326() {
        return field_18712;
    }

    /** Sets the camera up for a frame. */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        // Fixed eye height and no interpolation or third-person pull-back, unlike the game's
        // camera.
        class_243 at = focusedEntity.position;
        field_18712 = new class_243(at.field_1352, at.field_1351 + EYE_HEIGHT, at.field_1350);
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
    }

    protected void method_19325(float yaw, float pitch) {
        field_21518.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) -Math.toRadians(pitch), 0.0f);
    }

    /** Moves the camera along its own forward, up and left axes. */
    protected void method_19324(float forward, float up, float left) {
        Vector3f offset = new Vector3f(left, up, -forward).rotate(field_21518);
        field_18712 = new class_243(field_18712.field_1352 + offset.x, field_18712.field_1351 + offset.y, field_18712.field_1350 + offset.z);
    }
}
