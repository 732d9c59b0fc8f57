// Stand-in for the game's BlockEntityRenderDispatcher (intermediary class_824): renders chests, a body box and
// a lid hinged at the back that opens with the chest's openness.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_824 {
    private static final class_1921 CHEST_LAYER = class_1921.method_23580(class_2960.method_60655("minecraft", "textures/entity/chest/normal.png"));

    private static final class_827<class_2595> CHEST = (chest, tickDelta, matrices, vertexConsumers, light, overlay, cameraPos) -> {
        class_630 lid = new class_630(List.of(new class_630.class_628(1, 0, 0, 15, 5, 14)), Map.of());
        lid.field_3656 = 9.0f;
        lid.field_3655 = 1.0f;
        // Linear here; the game eases openness t to 1 - (1 - t)^3 first.
        lid.field_3654 = -chest.method_11274(tickDelta) * (float) (Math.PI / 2.0);
        class_630 body = new class_630(List.of(new class_630.class_628(1, 0, 1, 15, 10, 15)), Map.of("lid", lid));
        body.method_22698(matrices, vertexConsumers.getBuffer(CHEST_LAYER), light, overlay);
    };

    @SuppressWarnings("unchecked")
    public <E extends class_2586> class_827<E> method_3550(E entity) {
        return entity instanceof class_2595 ? (class_827<E>) CHEST : null;
    }
}
