// Stand-in for the game's AbstractBoatEntityRenderer (intermediary class_10262): draws a boat's model, turned by
// its yaw, in its texture's layer.
package net.minecraft;

public class class_10262 extends class_897<class_10255, class_10004> {
    private final class_10261 model;
    private final class_1921 layer;

    public class_10262(class_10261 model, class_2960 texture) {
        this.model = model;
        this.layer = class_1921.method_23580(texture);
    }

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
        matrices.method_46416(0.0f, 0.375f, 0.0f);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - state.field_53274));
        // The game's renderer also tilts the boat by its damage wobble here; this stub skips that.
        matrices.method_22905(-1.0f, -1.0f, 1.0f);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(90.0f));
        model.method_2819(state);
        model.method_63512().method_22698(matrices, vertexConsumers.getBuffer(layer), light, class_4608.field_21444);
        matrices.method_22909();
    }
}
