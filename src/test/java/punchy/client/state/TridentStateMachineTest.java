/*
 * Checks the trident's pose clips by charging and releasing it in a booted client and reading the
 * name of the clip currently playing. A charge of nine ticks is cancelled, while ten ticks plays
 * the throw. Enchantments choose the loyalty or riptide throw clips, and riptide wins when both
 * are present. A recent throw blocks the equip cycle for a number of ticks, and other tests check
 * this through the hand equip state machine.
 */
package punchy.client.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import example.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_310;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.animation.data.AnimationClip;

class TridentStateMachineTest {
    @TempDir
    static Path config;
    static class_310 client;

    @BeforeAll
    static void boot() {
        client = Host.boot(config);
        Host.reload(client);
    }

    /** A fresh player, with the previous test's pose and throw tracking settled. */
    @BeforeEach
    void freshPlayer() {
        client.field_1724 = new class_746(client.field_1687);
        // Clears the throw-based equip block left by an earlier test, then settles for 20 ticks so
        // no clip or equip cycle is still running.
        TridentStateMachine.clearRecentActionEquipBlock();
        Host.tick(client, 20);
    }

    /**
     * Name of the clip playing now, or null when none is.
     */
    private static String clip() {
        AnimationClip clip = PunchyAnimationManager.POSE_HANDLER.getCurrentClip();
        return clip == null ? null : clip.getName();
    }

    /**
     * One tick with the trident in hand before use starts, so the item is held before the charge
     * begins. Then the given number of charge ticks runs.
     */
    private static void charge(class_1799 trident, int ticks) {
        client.field_1724.setStackInHand(class_1268.field_5808, trident);
        Host.tick(client, 1);
        Host.startUsing(client, class_1268.field_5808);
        Host.tick(client, ticks);
    }

    @Test
    void chargePlaysUseClipAndReleasePlaysThrow() {
        charge(new class_1799(Host.TRIDENT), 10);
        assertEquals("use_trident", clip());
        Host.releaseUse(client);
        Host.tick(client, 1);
        assertEquals("use_trident_throw", clip());
    }

    @Test
    void loyaltyThrowRunsPickupCycleWhenTheTridentReturns() {
        class_1799 trident = Host.enchant(client, new class_1799(Host.TRIDENT), class_1893.field_9120);
        charge(trident, 12);
        Host.releaseUse(client);
        Host.tick(client, 1);
        assertEquals("use_trident_throw_loyalty", clip());
        // Emptying the hand within two ticks of the throw starts no equip cycle, because the
        // recent throw is still blocking it.
        client.field_1724.setStackInHand(class_1268.field_5808, class_1799.field_8037);
        Host.tick(client, 2);
        assertFalse(HandEquipStateMachine.isEquipInProgress());
        // Back within the equip block: the pickup cycle runs anyway and the throw clip stops.
        client.field_1724.setStackInHand(class_1268.field_5808, trident);
        Host.tick(client, 1);
        assertTrue(HandEquipStateMachine.isEquipInProgress());
        assertFalse(HandEquipStateMachine.shouldAllowVanillaHandOut(class_1268.field_5808));
        assertNull(clip());
    }

    @Test
    void shortChargeCancels() {
        // One tick short of the ten-tick charge used above. Releasing here plays no clip at all.
        charge(new class_1799(Host.TRIDENT), 9);
        Host.releaseUse(client);
        Host.tick(client, 1);
        assertNull(clip());
    }

    @Test
    void hotbarSwapCancelsAndForcesEquipCycle() {
        // The stick is put in hotbar slot 1 beforehand. Selecting that slot mid-charge stops the
        // clip and lets the vanilla hand-out run.
        client.field_1724.method_31548().main[1] = new class_1799(Host.STICK);
        charge(new class_1799(Host.TRIDENT), 12);
        client.field_1724.method_31548().selected = 1;
        Host.tick(client, 1);
        assertNull(clip());
        assertTrue(HandEquipStateMachine.shouldAllowVanillaHandOut(class_1268.field_5808));
    }

    @Test
    void riptideTakesPrecedenceAndPosesBothArms() {
        class_1799 trident = Host.enchant(client, new class_1799(Host.TRIDENT), class_1893.field_9120);
        // Riptide is added on top of the enchanted trident. Two ticks after release, the riptide
        // clip is current and an arm pose can be sampled for field_6182.
        charge(Host.enchant(client, trident, class_1893.field_9104), 12);
        Host.releaseUse(client);
        Host.tick(client, 2);
        assertEquals("use_trident_throw_riptide", clip());
        assertNotNull(PunchyAnimationManager.POSE_HANDLER.sampleArm(class_1306.field_6182, 0.0f));
    }

    @Test
    void recentThrowBlocksEquipFor12Ticks() {
        charge(new class_1799(Host.TRIDENT), 12);
        Host.releaseUse(client);
        Host.tick(client, 1);
        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.STICK));
        Host.tick(client, 1);
        // Counting ticks after the throw tick, the block still holds after 12 ticks and is gone
        // after 13. Only after that does a change of held stack start the equip cycle.
        assertFalse(HandEquipStateMachine.isEquipInProgress());
        Host.tick(client, 11);
        assertTrue(TridentStateMachine.isRecentActionBlockingEquip(client));
        Host.tick(client, 1);
        assertFalse(TridentStateMachine.isRecentActionBlockingEquip(client));
        client.field_1724.setStackInHand(class_1268.field_5808, class_1799.field_8037);
        Host.tick(client, 1);
        assertTrue(HandEquipStateMachine.isEquipInProgress());
    }
}
