/*
 * Implements the client platform service for the Fabric loader by passing each call straight to a
 * Fabric API or loader hook, and keeps no state of its own. Key mappings go to KeyBindingHelper,
 * end-of-tick handlers to ClientTickEvents, and mod checks to FabricLoader.
 */
package punchy.platform;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import punchy.platform.services.IClientPlatform;

public class FabricClientPlatform implements IClientPlatform {

    @Override
    public void registerKeyMapping(final class_304 mapping) {
        KeyBindingHelper.registerKeyBinding(mapping);
    }

    @Override
    public void registerClientTickEnd(final Consumer<class_310> handler) {
        // The method reference adapts the caller's Consumer to the listener type the Fabric event
        // expects.
        ClientTickEvents.END_CLIENT_TICK.register(handler::accept);
    }

    @Override
    public void registerReloadListener(final class_2960 id, final Consumer<class_3300> handler) {
        // The anonymous listener reports the caller's id through getFabricId and, on each reload,
        // hands the resource manager directly to the handler.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() { return id; }

            @Override
            public void method_14491(final class_3300 resourceManager) { handler.accept(resourceManager); }
        });
    }

    @Override
    public boolean isModLoaded(final String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
