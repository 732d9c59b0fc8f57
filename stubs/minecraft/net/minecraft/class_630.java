// Stand-in for the game's ModelPart (intermediary class_630): a posed part with boxes and child parts.
package net.minecraft;

import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_630 {
    /** pivot x, y, z (pixels) */
    public float field_3657;
    public float field_3656;
    public float field_3655;
    /** pitch, yaw, roll (radians) */
    public float field_3654;
    public float field_3675;
    public float field_3674;
    /** x, y, z scale */
    public float field_37938 = 1.0f;
    public float field_37939 = 1.0f;
    public float field_37940 = 1.0f;
    private final List<class_628> field_3663;
    private final Map<String, class_630> field_3661;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.field_3663 = cuboids;
        this.field_3661 = children;
    }

    public boolean method_41919(String name) {
        return field_3661.containsKey(name);
    }

    public class_630 method_32086(String name) {
        class_630 child = field_3661.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** Draws the part and its children, each box as six quads. */
    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        // Unlike the game's ModelPart, this stub has no visible or hidden flags and always applies
        // the scale, so every part and all its boxes are always drawn.
        matrices.method_22903();
        matrices.method_46416(field_3657 / 16.0f, field_3656 / 16.0f, field_3655 / 16.0f);
        if (field_3654 != 0.0f || field_3675 != 0.0f || field_3674 != 0.0f) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        matrices.method_22905(field_37938, field_37939, field_37940);
        for (class_628 cuboid : field_3663) {
            cuboid.render(matrices.method_23760(), vertices, light, overlay);
        }
        for (class_630 child : field_3661.values()) {
            child.method_22698(matrices, vertices, light, overlay);
        }
        matrices.method_22909();
    }

    /** Cuboid: an axis-aligned box in pixels. */
    public static final class class_628 {
        private final Vector3f min;
        private final Vector3f max;

        public class_628(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.min = new Vector3f(minX, minY, minZ).div(16.0f);
            this.max = new Vector3f(maxX, maxY, maxZ).div(16.0f);
        }

        void render(class_4587.class_4665 pose, class_4588 vertices, int light, int overlay) {
            for (class_2350 face : class_2350.values()) {
                for (Vector3f corner : corners(face)) {
                    // No texture coordinates are sent, so recorded u and v stay 0, and the colour
                    // is fixed white; the game's cuboids emit per-face UVs and take a colour
                    // argument.
                    vertices.method_22918(pose.method_23761(), corner.x, corner.y, corner.z)
                        .method_1336(255, 255, 255, 255)
                        .method_22922(overlay)
                        .method_60803(light)
                        .method_60831(pose, face.method_10148(), face.method_10164(), face.method_10165());
                }
            }
        }

        /** The four corners of one face: the face's own coordinate is fixed, the other two go round. */
        private Vector3f[] corners(class_2350 face) {
            int axis = face.method_10148() != 0 ? 0 : face.method_10164() != 0 ? 1 : 2;
            float fixed = face.method_10148() + face.method_10164() + face.method_10165() > 0 ? max.get(axis) : min.get(axis);
            int a = (axis + 1) % 3;
            int b = (axis + 2) % 3;
            float[][] round = {{min.get(a), min.get(b)}, {max.get(a), min.get(b)}, {max.get(a), max.get(b)}, {min.get(a), max.get(b)}};
            Vector3f[] corners = new Vector3f[4];
            for (int i = 0; i < 4; i++) {
                corners[i] = new Vector3f().setComponent(axis, fixed).setComponent(a, round[i][0]).setComponent(b, round[i][1]);
            }
            return corners;
        }
    }
}
