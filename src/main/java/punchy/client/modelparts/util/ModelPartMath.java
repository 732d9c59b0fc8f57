/*
 * Builds a model part's local transform as a new matrix. An explicit transform supplied through
 * TransformablePart takes priority; otherwise the matrix is composed from the part's translation,
 * rotation and scale fields. A null part yields null.
 */
package punchy.client.modelparts.util;

import net.minecraft.class_630;

import org.joml.Matrix4f;

import punchy.client.access.TransformablePart;

public final class ModelPartMath {
    private ModelPartMath() {
    }

    public static Matrix4f getLocalMatrix(class_630 part) {
        if (part == null) {
            return null;
        }
        if (part instanceof TransformablePart transformable) {
            Matrix4f explicit = transformable.punchy$getExplicitTransform();
            // The copy lets callers modify the result without changing the part's stored
            // transform.
            if (explicit != null) {
                return new Matrix4f(explicit);
            }
        }
        // ModelPart local TRS (vanilla order is T * Rz * Ry * Rx).
        return new Matrix4f()
            .translate(part.field_3657, part.field_3656, part.field_3655)
            .rotateZ(part.field_3674)
            .rotateY(part.field_3675)
            .rotateX(part.field_3654)
            .scale(part.field_37938, part.field_37939, part.field_37940);
    }
}
