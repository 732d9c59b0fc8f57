package punchy.client.access;

import org.joml.Matrix4f;

/**
 * Mixed into the game's model part. When set, the explicit transform is the part's whole local matrix and
 * wins over its own pose fields; null means none.
 */
public interface TransformablePart {
    Matrix4f punchy$getExplicitTransform();

    /**
     * Null clears it and returns the part to its own pose fields.
     */
    void punchy$setExplicitTransform(Matrix4f transform);
}
