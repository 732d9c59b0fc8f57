// Stand-in for the game's ItemRenderState (intermediary class_10444): the layers an item model resolved to;
// each layer draws its quads under its display transform.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.joml.Vector3f;

public class class_10444 {
    /** active layer count */
    private int field_55339;
    /** layers; slots past the active count are stale */
    private class_10446[] field_55340 = new class_10446[0];

    public class_10444() {
    }

    public void clear() {
        field_55339 = 0;
    }

    /** Reuses or adds the next layer slot. */
    public class_10446 newLayer() {
        if (field_55339 == field_55340.length) {
            field_55340 = Arrays.copyOf(field_55340, field_55339 + 1);
            field_55340[field_55339] = new class_10446();
        }
        return field_55340[field_55339++];
    }

    public void method_65604(class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        for (int i = 0; i < field_55339; i++) {
            field_55340[i].method_65614(matrices, vertexConsumers, light, overlay);
        }
    }

    /** Glint (foil) type. */
    public enum class_10445 {
        NONE, STANDARD
    }

    /** One layer: render layer, tints, display transform and quads. */
    public static class class_10446 {
        class_1921 field_55347;
        class_10445 field_55348 = class_10445.NONE;
        int[] field_55349 = new int[0];
        class_804 field_56967 = class_804.IDENTITY;
        boolean field_56965;
        class_1058 field_56966;
        Supplier<Vector3f[]> field_56968 = () -> new Vector3f[0];
        /** quads */
        private final List<class_777> field_56964 = new ArrayList<>();
        boolean leftHand;

        void setQuads(List<class_777> quads) {
            field_56964.clear();
            field_56964.addAll(quads);
        }

        public void method_65614(class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
            matrices.method_22903();
            field_56967.method_23075(leftHand, matrices.method_23760());
            // The glint type is ignored here; the game adds a foil pass for STANDARD.
            class_4588 consumer = vertexConsumers.getBuffer(field_55347);
            for (class_777 quad : field_56964) {
                int tint = quad.method_3360() && quad.comp_3722() < field_55349.length ? field_55349[quad.comp_3722()] : 0xFFFFFF;
                consumer.method_22919(matrices.method_23760(), quad, (tint >> 16 & 0xFF) / 255.0f, (tint >> 8 & 0xFF) / 255.0f,
                    (tint & 0xFF) / 255.0f, 1.0f, light, overlay);
            }
            matrices.method_22909();
        }
    }
}
