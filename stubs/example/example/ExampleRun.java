// The example: boots the mod as the game would, reloads the example pack, makes a level and a local player,
// plays a loyalty trident's charge, throw and return, draws one first-person frame a tick and prints the clip
// playing and which hands the mod and the game drew.
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;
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

        client.field_1724.setStackInHand(class_1268.field_5808, Host.enchant(client, new class_1799(Host.TRIDENT), class_1893.field_9120));
        System.out.println("Trident first-person display from the pack: "
            + ResourcePackItemTransformResolver.resolve(client.field_1724.method_6047(), class_811.field_4322));
        class_1799 trident = client.field_1724.method_6047();
        Host.startUsing(client, class_1268.field_5808);
        for (int tick = 1; tick <= 34; tick++) {
            if (tick == 13) {
                Host.releaseUse(client);
                System.out.println("-- released the loyalty trident");
            } else if (tick == 14) {
                client.field_1724.setStackInHand(class_1268.field_5808, class_1799.field_8037);
                System.out.println("-- the trident left the hand");
            } else if (tick == 22) {
                client.field_1724.setStackInHand(class_1268.field_5808, trident);
                System.out.println("-- the trident came back");
            } else if (tick == 26) {
                client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.STICK));
                System.out.println("-- switched to the stick, which the pack gives a bedrock wand model");
            }
            client.tick();
            class_4597.class_4598 frame = Host.frame(client, 0.5f);
            Set<class_1268> gameHands = client.field_1773.heldItemRenderer().gameDrawnHands();
            AnimationClip clip = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
            System.out.printf("tick %2d: %-36s mod drew %s, game drew %s, %d vertices%n", tick,
                clip == null ? "no clip" : clip.getName() + " at " + Math.round(PunchyAnimationManager.POSE_HANDLER.getCurrentTime() * 100) / 100.0f + "s",
                Arrays.stream(class_1268.values()).filter(hand -> !gameHands.contains(hand) && (hand == class_1268.field_5808 || !client.field_1724.method_5998(hand).method_7960())).map(ExampleRun::name).toList(),
                gameHands.stream().map(ExampleRun::name).toList(),
                frame.vertices().values().stream().mapToInt(List::size).sum());
        }
        System.out.println("Layers of the wand frame:");
        Host.frame(client, 0.5f).vertices().forEach((layer, vertices) -> System.out.println("  " + layer + ": " + vertices.size() + " vertices"));
    }

    private static String name(class_1268 hand) {
        return hand == class_1268.field_5808 ? "main hand" : "off hand";
    }
}
