// The example: boots the mod as the game would, reloads the example pack, makes a level and a local player,
// plays a few ticks and prints what the mod registered and did.
package example;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_811;

import punchy.client.render.ResourcePackItemTransformResolver;

public final class ExampleRun {
    private ExampleRun() {
    }

    public static void main(String[] args) throws Exception {
        class_310 client = Host.boot(Files.createTempDirectory("punchy-config"));
        Host.reload(client, Path.of("stubs/example/pack"));

        System.out.println("End-of-tick handlers: " + ClientTickEvents.END_CLIENT_TICK.handlerCount());
        ResourceManagerHelper.get(class_3264.field_14188).listeners()
            .forEach(listener -> System.out.println("Reload listener: " + listener.getFabricId()));
        for (class_304 key : client.field_1690.field_1839) {
            System.out.println("Key binding: " + key.method_1431());
        }

        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.TRIDENT));
        for (int tick = 0; tick < 3; tick++) {
            client.tick();
        }
        System.out.println("Trident first-person display from the pack: "
            + ResourcePackItemTransformResolver.resolve(client.field_1724.method_6047(), class_811.field_4322));
    }
}
