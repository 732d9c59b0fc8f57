/*
 * Checks the trigger key. A tuning file gives the stick a trigger clip, and the test reads that
 * clip back through the key binding registered last, which must carry the key.punchy.trigger
 * translation key. Pressing the key with an item that has no trigger entry plays nothing. With the
 * stick held, the clip appears only on the second tick after the press.
 */
package punchy.client.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import example.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.client.animation.PunchyAnimationManager;

class TriggerKeyTest {
    @Test
    void pressPlaysTheHeldItemsTriggerClipOnTheNextTick(@TempDir Path config) throws IOException {
        // Only the stick gets a trigger entry, and it reuses the trident throw clip name.
        Files.writeString(config.resolve("punchy-tuning.json"), """
            {"items": {"minecraft:stick": {"animations": {"trigger": {"clip": "use_trident_throw"}}}}}""");
        class_310 client = Host.boot(config);
        Host.reload(client);
        class_304 trigger = client.field_1690.field_1839[client.field_1690.field_1839.length - 1];
        assertEquals("key.punchy.trigger", trigger.method_1431());

        // The trident has no trigger entry: nothing plays.
        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.TRIDENT));
        Host.tick(client, 1);
        trigger.press();
        Host.tick(client, 2);
        assertNull(PunchyAnimationManager.POSE_HANDLER.getCurrentClip());

        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.STICK));
        // Ten ticks so the stick's equip cycle is over before the key is pressed.
        Host.tick(client, 10);
        trigger.press();
        Host.tick(client, 1);
        // The press has not been acted on after one tick. The clip only shows up on the following
        // tick.
        assertNull(PunchyAnimationManager.POSE_HANDLER.getCurrentClip());
        Host.tick(client, 1);
        assertEquals("use_trident_throw", PunchyAnimationManager.POSE_HANDLER.getCurrentClip().getName());
    }
}
