// Stand-in for the game's ItemModelManager (intermediary class_10442): resolves a stack to one layer, a flat
// 16x16 icon quad textured after the item's id, under the display transform a host set for the item and context.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

public class class_10442 {
    private final Map<class_1792, Map<class_811, class_804>> transforms = new HashMap<>();

    public void setTransform(class_1792 item, class_811 context, class_804 transform) {
        transforms.computeIfAbsent(item, ignored -> new HashMap<>()).put(context, transform);
    }

    public void method_65597(class_10444 state, class_1799 stack, class_811 context, class_1309 entity) {
        state.clear();
        if (stack.method_7960()) {
            return;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        class_10444.class_10446 layer = state.newLayer();
        layer.field_55347 = class_1921.method_23580(id == null ? null : class_2960.method_60655(id.method_12836(), "textures/item/" + id.method_12832() + ".png"));
        layer.field_56967 = transforms.getOrDefault(stack.method_7909(), Map.of()).getOrDefault(context, class_804.IDENTITY);
        layer.leftHand = context == class_811.field_4321 || context == class_811.field_4323;
        // Every item gets one flat quad here; the game builds layers from its item model.
        layer.setQuads(List.of(new class_777(new Vector3f[] {new Vector3f(0, 0, 0.5f), new Vector3f(1, 0, 0.5f), new Vector3f(1, 1, 0.5f), new Vector3f(0, 1, 0.5f)}, -1)));
    }
}
