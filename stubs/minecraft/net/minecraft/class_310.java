// Stand-in for the game's MinecraftClient (intermediary class_310): the client singleton holding the player,
// level, options and renderers. A host creates it, then calls tick for each game tick; the tick ends with
// Fabric's end-of-tick event, as Fabric's hook into the game's tick fires it.
package net.minecraft;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;

    /** local player */
    public class_746 field_1724;
    /** level */
    public class_638 field_1687;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** game renderer */
    public final class_757 field_1773;
    private class_3300 resourceManager = new class_3300(List.of());
    private final class_10442 itemModelManager = new class_10442();
    private final class_1060 textureManager = new class_1060();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_824 blockEntityRenderDispatcher = new class_824();
    private final class_9779 renderTickCounter = new class_9779();

    public class_310() {
        instance = this;
        field_1773 = new class_757(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public void setResourceManager(class_3300 resourceManager) {
        this.resourceManager = resourceManager;
    }

    public class_10442 method_65386() {
        return itemModelManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_824 method_31975() {
        return blockEntityRenderDispatcher;
    }

    public class_9779 method_61966() {
        return renderTickCounter;
    }

    /** One game tick: the level's clock and the player advance, then the end-of-tick event fires. */
    public void tick() {
        if (field_1687 != null) {
            field_1687.time++;
        }
        if (field_1724 != null) {
            field_1724.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
