// Stand-in for the game's VertexConsumer (intermediary class_4588): receives vertices one attribute at a time.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** Starts a vertex at the position transformed by the matrix. */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22913(float u, float v);

    class_4588 method_22922(int overlay);

    class_4588 method_60803(int light);

    class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z);

    /** Emits the quad's four corners with one colour. */
    default void method_22919(class_4587.class_4665 pose, class_777 quad, float red, float green, float blue, float alpha, int light, int overlay) {
        // Writes no texture coordinates or normals, which the game's quad method gives each
        // corner.
        for (org.joml.Vector3f corner : quad.positions()) {
            method_22918(pose.method_23761(), corner.x, corner.y, corner.z)
                .method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255))
                .method_22922(overlay)
                .method_60803(light);
        }
    }
}
