/*
 * First-person rendering tests run on the Host client. They cover which hands the mod draws and
 * which it leaves to the game's held item renderer, posing from a played clip, and view-bob
 * cancellation. They also cover the use baseline around a nested item render, the choice of
 * display transform, and the camera bone. boot writes item definitions and models for three items
 * and a camera clip, then sets the game's transforms for two items to X 100 and −100, so vertex X
 * shows which transform was used.
 */
package punchy.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import example.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4174;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_804;
import net.minecraft.class_811;
import net.minecraft.class_9334;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.TestPack;
import punchy.client.animation.PunchyAnimationManager;
import punchy.config.PunchyConfig;

class FirstPersonRenderTest {
    @TempDir
    static Path config;
    @TempDir
    static Path pack;
    static class_310 client;

    @BeforeAll
    static void boot() {
        // Each pack model gets different third- and first-person display entries, and the
        // first-person one lifts the item one block.
        for (String item : List.of("iron_sword", "apple", "bow")) {
            TestPack.write(pack, "items/" + item + ".json", "{\"model\": {\"type\": \"minecraft:model\", \"model\": \"item/" + item + "\"}}");
            TestPack.write(pack, "models/item/" + item + ".json", """
                {"display": {"thirdperson_righthand": {"rotation": [0, 0, 90]}, "firstperson_righthand": {"translation": [0, 16, 0]}}}""");
        }
        // The clip is 0.1 s long and holds its last frame, moving the camera bone 16 model pixels,
        // one block, along X.
        TestPack.write(pack, "animations/camera.json", """
            {"animations": {"animation.camera_shift": {"loop": "hold_on_last_frame", "animation_length": 0.1, "bones": {"camera": {"position": [16, 0, 0]}}}}}""");
        client = Host.boot(config);
        Host.reload(client, pack);
        // The game's own item models set third- and first-person transforms far apart on X.
        for (class_1792 item : List.of(Host.IRON_SWORD, Host.APPLE)) {
            client.method_65386().setTransform(item, class_811.field_4320, new class_804(new Vector3f(), new Vector3f(100, 0, 0), new Vector3f(1, 1, 1)));
            client.method_65386().setTransform(item, class_811.field_4322, new class_804(new Vector3f(), new Vector3f(-100, 0, 0), new Vector3f(1, 1, 1)));
        }
    }

    @BeforeEach
    void freshPlayer() {
        // Config, player and clip state are static across tests, so each test resets all three and
        // lets ten ticks finish any blend-out.
        PunchyConfig.load(config);
        client.field_1724 = new class_746(client.field_1687);
        PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
        Host.tick(client, 10);
    }

    private static List<Vector3f> drawn(class_4597.class_4598 frame, class_1921 layer) {
        return frame.vertices().getOrDefault(layer, List.of()).stream().map(vertex -> vertex.position).toList();
    }

    private static class_1921 itemLayer(String path) {
        return class_1921.method_23580(class_2960.method_60655("minecraft", "textures/item/" + path + ".png"));
    }

    private static Set<class_1268> gameHands() {
        return client.field_1773.heldItemRenderer().gameDrawnHands();
    }

    @Test
    void modDrawsBothHandsWithThePosePlayersPose() {
        client.field_1724.setStackInHand(class_1268.field_5810, new class_1799(Host.STICK));
        Host.tick(client, 10);
        class_4597.class_4598 rest = Host.frame(client, 0.0f);
        // With no blacklisted item and no swap, the mod draws every hand and the game draws none.
        assertEquals(Set.of(), gameHands());
        assertEquals(24, drawn(rest, class_759.SKIN).size());
        assertEquals(4, drawn(rest, itemLayer("stick")).size());

        PunchyAnimationManager.POSE_HANDLER.setActiveArm(null);
        PunchyAnimationManager.POSE_HANDLER.play(PunchyAnimationManager.getClip("use_bow"), 1.0f, true, true);
        Host.tick(client, 10);
        class_4597.class_4598 posed = Host.frame(client, 0.0f);
        // Playing the clip moves both the arm skin and the held stick away from the rest frame.
        assertNotEquals(drawn(rest, class_759.SKIN), drawn(posed, class_759.SKIN));
        assertNotEquals(drawn(rest, itemLayer("stick")), drawn(posed, itemLayer("stick")));
    }

    @Test
    void blacklistedAndHandedOutHandsAreLeftToTheGame(@TempDir Path blacklist) throws Exception {
        Files.writeString(blacklist.resolve("punchy.json"), "{\"blacklisted_items\": [\"minecraft:stick\"]}");
        // Loading the blacklist makes the stick's hand fall to the game.
        PunchyConfig.load(blacklist);
        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.APPLE));
        client.field_1724.setStackInHand(class_1268.field_5810, new class_1799(Host.STICK));
        Host.tick(client, 10);
        Host.frame(client, 0.0f);
        assertEquals(Set.of(class_1268.field_5810), gameHands());

        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.IRON_SWORD));
        // After a swap and a single tick, the swapped hand is also left to the game.
        Host.tick(client, 1);
        Host.frame(client, 0.0f);
        assertEquals(Set.of(class_1268.field_5808, class_1268.field_5810), gameHands());
    }

    @Test
    void inverseBobCancelsTheGamesViewBob() {
        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.APPLE));
        Host.tick(client, 10);
        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.STICK));
        Host.tick(client, 1);
        // The outgoing hand is the game's: it keeps the cancelled bob of a walking player.
        class_4597.class_4598 still = Host.frame(client, 0.0f);
        // At tickDelta 0 the view-bob hook records walk = −(0.3 + (0.3 − 0.25) × 0) = −0.3. The
        // stick's vertices must still match the still frame within 1e-4.
        client.field_1724.field_53039 = 0.3f;
        client.field_1724.field_53038 = 0.25f;
        client.field_1724.field_7483 = 0.8f;
        client.field_1724.field_7505 = 0.8f;
        class_4597.class_4598 walking = Host.frame(client, 0.0f);
        List<Vector3f> expected = drawn(still, itemLayer("stick"));
        List<Vector3f> actual = drawn(walking, itemLayer("stick"));
        for (int i = 0; i < expected.size(); i++) {
            assertTrue(expected.get(i).distance(actual.get(i)) < 1.0e-4f);
        }
    }

    @Test
    void useBaselineIsPutInAndRestoredAroundANestedRender() {
        class_1799 bow = new class_1799(Host.BOW);
        client.field_1724.setStackInHand(class_1268.field_5808, bow);
        // The bow is put in use so that the nested render takes the use path.
        Host.startUsing(client, class_1268.field_5808);
        class_804 outer = class_804.IDENTITY;
        // The baseline is set statically, as the arm renderer would set it before drawing a held
        // item.
        PunchyArmRenderer.setBaselineUseTransform(outer);
        class_4597.class_4598 frame = new class_4597.class_4598();
        client.field_1773.heldItemRenderer().method_3233(client.field_1724, bow, class_811.field_4322, new class_4587(), frame, 0);
        // The pack's first-person translation of one block up replaced the layer's own transform.
        assertEquals(1.0f, drawn(frame, itemLayer("bow")).get(0).y, 1.0e-4f);
        // The nested render must leave the caller's baseline object in place.
        assertSame(outer, PunchyArmRenderer.getBaselineUseTransform());
        // Cleared so that later tests render without a baseline.
        PunchyArmRenderer.setBaselineUseTransform(null);
    }

    @Test
    void displaySwapsToFirstPersonOnlyWhenTheUpVectorsDiffer() {
        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(Host.IRON_SWORD));
        Host.tick(client, 10);
        // The sword lands near the X −100 set for field_4322, while the apple with a food
        // component lands near the X 100 set for field_4320.
        assertTrue(drawn(Host.frame(client, 0.0f), itemLayer("iron_sword")).get(0).x < -50.0f);
        class_1799 apple = new class_1799(Host.APPLE);
        apple.set(class_9334.field_50075, new class_4174(4, 2.4f));
        client.field_1724.setStackInHand(class_1268.field_5808, apple);
        Host.tick(client, 10);
        assertTrue(drawn(Host.frame(client, 0.0f), itemLayer("apple")).get(0).x > 50.0f);
    }

    @Test
    void cameraBoneOffsetsTheCamera() {
        PunchyAnimationManager.POSE_HANDLER.play(PunchyAnimationManager.getClip("camera_shift"), 1.0f, true, true);
        // Three ticks pass the 0.1 s clip length, so the held last frame applies.
        Host.tick(client, 3);
        Host.frame(client, 0.0f);
        Host.frame(client, 0.0f);
        assertTrue(CameraAnimationState.isActive());
        // The first checked coordinate stays at 1.62 because the bone moves only along X. The
        // other has magnitude 1, the one block from 16 model pixels.
        assertEquals(1.62 + 0, client.field_1773.method_19418().method_19326().field_1351, 1.0e-6);
        assertEquals(1.0, Math.abs(client.field_1773.method_19418().method_19326().field_1352), 1.0e-5);
        PunchyAnimationManager.POSE_HANDLER.stopImmediateWithBlendOut();
        // After the stop, six ticks of blend-out turn the camera state off and return the shifted
        // coordinate to 0.
        Host.tick(client, 6);
        Host.frame(client, 0.0f);
        Host.frame(client, 0.0f);
        assertFalse(CameraAnimationState.isActive());
        assertEquals(0.0, client.field_1773.method_19418().method_19326().field_1352, 1.0e-6);
    }
}
