// Stand-in for the game's EntityRenderDispatcher (intermediary class_898): the renderer of each entity type, and
// drawing render states with their type's renderer.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_898 {
    private final Map<class_1299<?>, class_897<?, ?>> renderers = new HashMap<>();

    public void register(class_1299<?> type, class_897<?, ?> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) {
        return (class_897<? super E, ?>) renderers.get(entity.type());
    }

    @SuppressWarnings("unchecked")
    public void method_68833(class_10017 state, double x, double y, double z, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<?, class_10017> renderer = (class_897<?, class_10017>) renderers.get(state.field_58171);
        if (renderer != null) {
            matrices.method_22903();
            // Only translates and calls the renderer; the game's dispatcher also applies the
            // renderer's position offset and draws shadow, fire and hitboxes.
            matrices.method_46416((float) x, (float) y, (float) z);
            renderer.render(state, matrices, vertexConsumers, light);
            matrices.method_22909();
        }
    }
}
