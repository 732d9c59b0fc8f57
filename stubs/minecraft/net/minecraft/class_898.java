// Stand-in for the game's EntityRenderDispatcher (intermediary class_898): finds an entity's renderer and
// draws render states.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_898 {
    private final BoatRenderer boats = new BoatRenderer();

    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) {
        return entity instanceof class_10255 ? (class_897<? super E, ?>) (class_897<?, ?>) boats : null;
    }

    public void method_68833(class_10017 state, double x, double y, double z, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (state instanceof class_10004 boat) {
            matrices.method_22903();
            matrices.method_46416((float) x, (float) y, (float) z);
            boats.render(boat, matrices, vertexConsumers, light);
            matrices.method_22909();
        }
    }

    /** Boats: a hull box turned by the boat's yaw. */
    private static final class BoatRenderer extends class_897<class_10255, class_10004> {
        private static final class_1921 LAYER = class_1921.method_23580(class_2960.method_60655("minecraft", "textures/entity/boat/oak.png"));

        @Override
        public class_10004 method_55269() {
            return new class_10004();
        }

        @Override
        public void method_62354(class_10255 boat, class_10004 state, float tickDelta) {
            super.method_62354(boat, state, tickDelta);
            state.field_53274 = class_3532.method_16439(tickDelta, boat.field_5982, boat.method_36454());
        }

        @Override
        public void render(class_10004 state, class_4587 matrices, class_4597 vertexConsumers, int light) {
            matrices.method_22903();
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - state.field_53274));
            new class_630(List.of(new class_630.class_628(-14, 0, -8, 14, 6, 8)), Map.of())
                .method_22698(matrices, vertexConsumers.getBuffer(LAYER), light, class_4608.field_21444);
            matrices.method_22909();
        }
    }
}
