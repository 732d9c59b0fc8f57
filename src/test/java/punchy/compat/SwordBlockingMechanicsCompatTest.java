/*
 * Checks the bridge to the swordblockingmechanics mod by calling its block handlers and its
 * first-person render hook directly, with the mod's installed flag switched per test. When the mod
 * is reported as installed, blocking plays the sword block clip, the hook passes without touching
 * the pose stack, and the clip ends when the block stops or the sword leaves the hand. When it is
 * not installed, no clip plays and the hook moves the pose itself and returns INTERRUPT.
 */
package punchy.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import example.Host;
import fuzs.puzzleslib.api.event.v1.core.EventResult;
import fuzs.swordblockingmechanics.client.handler.FirstPersonRenderingHandler;
import fuzs.swordblockingmechanics.handler.SwordBlockingHandler;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.state.HandEquipStateMachine;

class SwordBlockingMechanicsCompatTest {
    @TempDir
    static Path config;
    static class_310 client;
    /**
     * One stack shared across the file. It is held in the main hand and also passed to the
     * block-stop handler, so both refer to the same object.
     */
    static final class_1799 SWORD = new class_1799(new class_1792(72000));

    @BeforeAll
    static void boot() {
        client = Host.boot(config);
        Host.reload(client);
    }

    @BeforeEach
    void holdSword() {
        // A new player holding the sword, ticked for ten ticks so its equip cycle is over before a
        // test starts.
        client.field_1724 = new class_746(client.field_1687);
        client.field_1724.setStackInHand(class_1268.field_5808, SWORD);
        Host.tick(client, 10);
    }

    /**
     * Runs the other mod's first-person hook for the main hand with a new buffer and zeroed
     * progress values. The returned result and the matrix left on the pose stack show whether the
     * hook acted.
     */
    private static EventResult renderHand(class_4587 poseStack) {
        return FirstPersonRenderingHandler.onRenderBothHands(null, class_1268.field_5808, client.field_1724, class_1306.field_6183, SWORD,
            poseStack, new class_4597.class_4598(), 0, 0f, 0f, 0f, 0f, 0f);
    }

    @Test
    void withTheModTheClipPlaysAndItsPoseIsSwitchedOff() {
        // Every test sets this flag itself, since the flag outlives a test and is not reset
        // afterwards.
        FabricLoader.getInstance().setInstalled("swordblockingmechanics", true);
        SwordBlockingHandler.onUseItem(client.field_1724, client.field_1687, class_1268.field_5808);
        Host.tick(client, 30);
        assertEquals("use_sword_block", PunchyAnimationManager.POSE_HANDLER.getCurrentClip().getName());

        class_4587 poseStack = new class_4587();
        assertEquals(EventResult.PASS, renderHand(poseStack));
        // The identity matrix means the mod's own pose was switched off, leaving the pose to the
        // clip.
        assertEquals(new Matrix4f(), poseStack.method_23760().method_23761());

        SwordBlockingHandler.onUseItemStop(client.field_1724, SWORD, 0);
        assertNull(PunchyAnimationManager.POSE_HANDLER.getCurrentClip());
        // After the block stops, the clip is gone but an arm pose can still be sampled.
        assertNotNull(PunchyAnimationManager.POSE_HANDLER.sampleArm(class_1306.field_6183, 0f));
    }

    @Test
    void theLoopEndsWithTheBlockWhetherHeldBackOrSwappedAway() {
        FabricLoader.getInstance().setInstalled("swordblockingmechanics", true);
        // Swapping to an apple and back to the sword makes a new equip cycle start, so the block
        // below begins while that cycle is running.
        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.APPLE));
        Host.tick(client, 10);
        client.field_1724.setStackInHand(class_1268.field_5808, SWORD);
        Host.tick(client, 1);
        assertTrue(HandEquipStateMachine.isEquipInProgress());
        SwordBlockingHandler.onUseItem(client.field_1724, client.field_1687, class_1268.field_5808);
        Host.tick(client, 2);
        SwordBlockingHandler.onUseItemStop(client.field_1724, SWORD, 0);
        // A block begun and stopped during the equip cycle never starts the loop. No clip appears
        // on any of the next 40 ticks.
        for (int i = 0; i < 40; i++) {
            Host.tick(client, 1);
            assertNull(PunchyAnimationManager.POSE_HANDLER.getCurrentClip());
        }

        SwordBlockingHandler.onUseItem(client.field_1724, client.field_1687, class_1268.field_5808);
        Host.tick(client, 1);
        assertEquals("use_sword_block", PunchyAnimationManager.POSE_HANDLER.getCurrentClip().getName());
        // Once the loop plays, moving the sword out of the hand ends it within one tick, without
        // the block being stopped.
        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.APPLE));
        Host.tick(client, 1);
        assertNull(PunchyAnimationManager.POSE_HANDLER.getCurrentClip());
    }

    @Test
    void withoutTheModNothingIsRecordedAndItsHandlerRuns() {
        FabricLoader.getInstance().setInstalled("swordblockingmechanics", false);
        SwordBlockingHandler.onUseItem(client.field_1724, client.field_1687, class_1268.field_5808);
        Host.tick(client, 1);
        assertNull(PunchyAnimationManager.POSE_HANDLER.getCurrentClip());

        class_4587 poseStack = new class_4587();
        // With the mod reported as absent, the handler is left to run and moves the pose stack
        // away from identity.
        assertEquals(EventResult.INTERRUPT, renderHand(poseStack));
        assertNotEquals(new Matrix4f(), poseStack.method_23760().method_23761());
    }
}
