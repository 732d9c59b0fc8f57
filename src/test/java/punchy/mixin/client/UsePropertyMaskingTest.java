/*
 * Checks how the mod masks the vanilla use-state and use-duration item properties while its own
 * clips play. Each test starts with a new player in perspective field_26664 and with suppression
 * not forced. It starts using an item, then reads both properties at chosen ticks. The bow and the
 * goat horn are masked until their clip ends, and the crossbow's elapsed charge is remapped.
 * Forcing suppression masks any item, but only for the client's own player in that perspective,
 * and blacklisted items keep the vanilla values.
 */
package punchy.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import example.Host;
import net.minecraft.class_10468;
import net.minecraft.class_10485;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import net.minecraft.class_811;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.client.render.UseAnimationSuppressor;
import punchy.config.PunchyConfig;

class UsePropertyMaskingTest {
    @TempDir
    static Path config;
    static class_310 client;

    @BeforeAll
    static void boot() {
        client = Host.boot(config);
        Host.reload(client);
    }

    @BeforeEach
    void freshPlayer() {
        client.field_1724 = new class_746(client.field_1687);
        client.field_1690.perspective = class_5498.field_26664;
        UseAnimationSuppressor.force(false);
        Host.tick(client, 20);
    }

    private static boolean using(class_1309 holder, class_1799 stack) {
        // Use-state property in context field_4322. It returns false while the item's use is
        // masked.
        return new class_10468().method_65638(stack, client.field_1687, holder, 0, class_811.field_4322);
    }

    private static float elapsed(class_1309 holder, class_1799 stack) {
        // With false this reads elapsed use ticks. The bow test shows that with true it must equal
        // method_6014, which the crossbow test reads as the remaining ticks.
        return new class_10485(false).method_65644(stack, client.field_1687, holder, 0);
    }

    /**
     * One tick with the item held before use starts, then one tick of use. So every test reads its
     * first values one use tick in.
     */
    private static class_1799 use(class_1792 item) {
        class_1799 stack = new class_1799(item);
        client.field_1724.setStackInHand(class_1268.field_5808, stack);
        Host.tick(client, 1);
        Host.startUsing(client, class_1268.field_5808);
        Host.tick(client, 1);
        return stack;
    }

    @Test
    void bowIsMaskedWhileItsClipPlaysThenResumesFromZero() {
        class_1799 bow = use(Host.BOW);
        assertFalse(using(client.field_1724, bow));
        assertEquals(0.0f, elapsed(client.field_1724, bow));
        // Six use ticks in, the clip has ended. The elapsed count then restarts at zero and
        // reaches 3.0 three ticks later.
        Host.tick(client, 5);
        // The clip ended with the bow still drawn: vanilla takes over from zero, not from the use's start.
        assertTrue(using(client.field_1724, bow));
        assertEquals(0.0f, elapsed(client.field_1724, bow));
        Host.tick(client, 3);
        assertEquals(3.0f, elapsed(client.field_1724, bow));
        assertEquals(client.field_1724.method_6014(), new class_10485(true).method_65644(bow, client.field_1687, client.field_1724, 0));
    }

    @Test
    void crossbowChargeIsStretchedOverItsFullDuration() {
        class_1799 crossbow = use(Host.CROSSBOW);
        Host.tick(client, 5);
        // Remaining ticks read at the moment the charge mapping starts, with elapsed still 0
        // there. For example, with 40 remaining, 37 more ticks must produce an elapsed value of
        // 25.
        int releaseRemaining = client.field_1724.method_6014();
        assertEquals(0.0f, elapsed(client.field_1724, crossbow));
        // The rest of the window down to 3 remaining ticks maps onto the 25-tick charge.
        Host.tick(client, releaseRemaining - 3);
        assertEquals(25.0f, elapsed(client.field_1724, crossbow), 1.0e-4f);
    }

    @Test
    void hornIsMaskedWhileItsClipPlays() {
        class_1799 horn = use(Host.GOAT_HORN);
        assertFalse(using(client.field_1724, horn));
        assertEquals(0.0f, elapsed(client.field_1724, horn));
        // Masked one use tick in and released by twelve use ticks in, when the horn clip is over.
        Host.tick(client, 11);
        assertTrue(using(client.field_1724, horn));
    }

    @Test
    void forcedMasksEveryItemButOthersAndThirdPersonKeepVanilla() {
        // Without force, this item's use is reported normally.
        class_1799 food = use(new class_1792(32));
        assertTrue(using(client.field_1724, food));
        UseAnimationSuppressor.force(true);
        assertFalse(using(client.field_1724, food));
        assertEquals(0.0f, elapsed(client.field_1724, food));

        // A second player using the same stack keeps the vanilla value, so forcing only masks the
        // client's own player.
        class_746 other = new class_746(client.field_1687);
        other.setStackInHand(class_1268.field_5808, food);
        other.startUsing(class_1268.field_5808);
        assertTrue(using(other, food));
        // Switching to perspective field_26665 also gives the vanilla value back.
        client.field_1690.perspective = class_5498.field_26665;
        assertTrue(using(client.field_1724, food));
    }

    @Test
    void blacklistedItemKeepsVanilla(@TempDir Path blacklist) throws IOException {
        // A separate config directory that blacklists the bow. Even when forced, the bow stays
        // vanilla, with an elapsed count of 1.0 after one use tick.
        Files.writeString(blacklist.resolve("punchy.json"), "{\"blacklisted_items\": [\"minecraft:bow\"]}");
        PunchyConfig.load(blacklist);
        class_1799 bow = use(Host.BOW);
        UseAnimationSuppressor.force(true);
        assertTrue(using(client.field_1724, bow));
        assertEquals(1.0f, elapsed(client.field_1724, bow));
        // Loads the shared config again, so the bow is not blacklisted for later tests.
        PunchyConfig.load(config);
    }
}
