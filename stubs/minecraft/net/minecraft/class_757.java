// Stand-in for the game's GameRenderer (intermediary class_757): the camera and the first-person hand pass of
// a frame, with the view bob of a walking player.
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();
    private final class_759 heldItemRenderer;

    public class_757(class_310 client) {
        this.heldItemRenderer = new class_759(client);
    }

    public class_4184 method_19418() {
        return camera;
    }

    public class_759 heldItemRenderer() {
        return heldItemRenderer;
    }

    /**
     * One frame as far as the hands go: the camera is set up, the view bob applied, and both hands drawn by
     * the held-item renderer into a fresh recording buffer.
     */
    public class_4597.class_4598 renderHand(class_310 client, float tickDelta) {
        client.method_61966().tickProgress = tickDelta;
        camera.method_19321(client.field_1687, client.field_1724, !client.field_1690.method_31044().method_31034(), false, tickDelta);
        class_4587 matrices = new class_4587();
        // This always bobs and draws; the game first checks the bob option and the perspective.
        method_3186(matrices, tickDelta);
        class_4597.class_4598 buffers = new class_4597.class_4598();
        heldItemRenderer.method_22976(tickDelta, matrices, buffers, client.field_1724, 0xF000F0);
        return buffers;
    }

    /** View bob: the view sways and dips with the walk phase, by the stride. */
    private void method_3186(class_4587 matrices, float tickDelta) {
        class_746 player = class_310.method_1551().field_1724;
        float moved = player.field_53039 - player.field_53038;
        float walk = -(player.field_53039 + moved * tickDelta);
        float bob = class_3532.method_16439(tickDelta, player.field_7505, player.field_7483);
        matrices.method_46416(class_3532.method_15374(walk * (float) Math.PI) * bob * 0.5f, -Math.abs(class_3532.method_15362(walk * (float) Math.PI) * bob), 0.0f);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(class_3532.method_15374(walk * (float) Math.PI) * bob * 3.0f));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(Math.abs(class_3532.method_15362(walk * (float) Math.PI - 0.2f) * bob) * 5.0f));
    }
}
