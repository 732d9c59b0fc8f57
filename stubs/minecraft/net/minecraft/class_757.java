// Stand-in for the game's GameRenderer (intermediary class_757): the camera and the first-person hand pass.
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

    /** The hand pass of one frame: both hands drawn by the held-item renderer into a fresh recording buffer. */
    public class_4597.class_4598 renderHand(class_310 client, float tickDelta) {
        client.method_61966().tickProgress = tickDelta;
        class_4597.class_4598 buffers = new class_4597.class_4598();
        heldItemRenderer.method_22976(tickDelta, new class_4587(), buffers, client.field_1724, 0xF000F0);
        return buffers;
    }
}
