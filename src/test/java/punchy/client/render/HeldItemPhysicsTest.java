/*
 * Checks how held items are drawn in first person. The class boots one client, gives each test a
 * new player, and holds an item for ten ticks so its equip cycle is over. It then renders frames a
 * few milliseconds apart. Assertions read the vertex positions each frame records per render
 * layer, comparing vertex counts, vertical extent and single points across resting, falling,
 * turning, landing and a player status event. All tests share the static client, so a test that
 * swaps the world, the boat renderer or an installed-mod flag puts it back before it returns.
 */
package punchy.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.Host;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_10004;
import net.minecraft.class_10255;
import net.minecraft.class_10261;
import net.minecraft.class_10262;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_4597;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_804;
import net.minecraft.class_811;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeldItemPhysicsTest {
    @TempDir
    static Path config;
    static class_310 client;
    /**
     * Built the same way as layer(...). Lookups in drawn only find this layer's vertices if it is
     * equal to the layer the renderer records them under.
     */
    static final class_1921 CHEST = class_1921.method_23580(class_2960.method_60655("minecraft", "textures/entity/chest/normal.png"));

    @BeforeAll
    static void boot() {
        // Booted once for the class on the shared temp config directory, then reloaded, so every
        // test renders with loaded resources.
        client = Host.boot(config);
        Host.reload(client);
    }

    @BeforeEach
    void freshPlayer() {
        // A new player bound to the current world, so hand contents, velocity and yaw from the
        // previous test do not carry over.
        client.field_1724 = new class_746(client.field_1687);
        Host.tick(client, 1);
    }

    /**
     * Keeps only the positions. A layer that drew nothing gives an empty list, so size checks
     * yield 0 instead of throwing.
     */
    private static List<Vector3f> drawn(class_4597.class_4598 frame, class_1921 layer) {
        return frame.vertices().getOrDefault(layer, List.of()).stream().map(vertex -> vertex.position).toList();
    }

    private static class_1921 layer(String path) {
        return class_1921.method_23580(class_2960.method_60655("minecraft", path));
    }

    /** Holds the item in the main hand once its equip cycle is over. */
    private static void hold(class_1792 item) {
        client.field_1724.setStackInHand(class_1268.field_5808, new class_1799(item));
        Host.tick(client, 10);
    }

    /** Frames a little apart in wall-clock time, as the in-hand physics follow real time. */
    private static class_4597.class_4598 frames(int count) throws InterruptedException {
        // Only the last frame is returned; the earlier ones just advance the physics. A count of 0
        // returns null.
        class_4597.class_4598 frame = null;
        for (int i = 0; i < count; i++) {
            Thread.sleep(5);
            frame = Host.frame(client, 0.0f);
        }
        return frame;
    }

    private static float height(List<Vector3f> vertices) {
        // Vertical extent: highest y minus lowest y. An empty list gives 0 - 0 = 0.
        return (float) (vertices.stream().mapToDouble(v -> v.y).max().orElse(0) - vertices.stream().mapToDouble(v -> v.y).min().orElse(0));
    }

    @Test
    void chestBoatsAndRaftsDrawAPlainBoatAndAChestWhoseLidOpensWhileFalling() throws InterruptedException {
        hold(Host.OAK_CHEST_BOAT);
        class_4597.class_4598 rest = frames(1);
        // The oak boat layer and the chest layer together must hold 72 vertices (48 once the 24
        // are taken off), so the chest boat is drawn as the plain oak boat texture plus a separate
        // chest.
        assertEquals(48, drawn(rest, layer("textures/entity/boat/oak_boat.png")).size() + drawn(rest, CHEST).size() - 24);
        // Downward velocity of 0.8, held over ten frames. The falling chest must come out more
        // than 0.05 taller than the resting chest.
        client.field_1724.method_18800(0.0, -0.8, 0.0);
        List<Vector3f> falling = drawn(frames(10), CHEST);
        assertTrue(height(falling) > height(drawn(rest, CHEST)) + 0.05f);

        // Velocity is zeroed before switching items, so the raft's frame is not taken while the
        // falling motion is still playing out.
        client.field_1724.method_18800(0.0, 0.0, 0.0);
        hold(Host.BAMBOO_CHEST_RAFT);
        class_4597.class_4598 raft = frames(1);
        assertEquals(24, drawn(raft, layer("textures/entity/boat/bamboo_raft.png")).size());
        // The chest sits at a different height on the raft than on the oak boat, so its placement
        // depends on which boat carries it.
        assertNotEquals(drawn(rest, CHEST).get(0).y, drawn(raft, CHEST).get(0).y);

        // Without a plain boat of its wood the chest boat itself is drawn, and its model's chest part places the chest.
        hold(Host.CHERRY_CHEST_BOAT);
        assertNotEquals(drawn(rest, CHEST).get(0), drawn(frames(1), CHEST).get(0));

        // With the "beryl" mod reported as installed, the oak chest boat draws no chest vertices
        // and only four vertices on its item texture layer. The bamboo raft still draws its 48
        // chest vertices.
        FabricLoader.getInstance().setInstalled("beryl", true);
        hold(Host.OAK_CHEST_BOAT);
        class_4597.class_4598 beryl = frames(1);
        assertEquals(List.of(), drawn(beryl, CHEST));
        assertEquals(4, drawn(beryl, layer("textures/item/oak_chest_boat.png")).size());
        hold(Host.BAMBOO_CHEST_RAFT);
        assertEquals(48, drawn(frames(1), CHEST).size());
        // Resets the flag for later tests; this line is not reached if an assertion above fails.
        FabricLoader.getInstance().setInstalled("beryl", false);
    }

    @Test
    void aHeldBoatIsRemadeInTheWorldTheClientMovesTo() throws InterruptedException {
        // Takes the entity type registered under minecraft:oak_boat. It also keeps the renderer
        // currently returned for a fresh entity of that type, so the finally block can register it
        // again.
        class_1299<?> type = class_7923.field_41177.method_63535(class_2960.method_60655("minecraft", "oak_boat"));
        var original = client.method_1561().method_3953(type.method_5883(client.field_1687, class_3730.field_16462));
        List<class_1937> worlds = new ArrayList<>();
        // Replacement renderer with an empty model part. It records the world of every boat it is
        // asked to update, then defers to the normal update.
        client.method_1561().register(type, new class_10262(new class_10261(new class_630(List.of(), Map.of())), class_2960.method_60655("minecraft", "textures/entity/boat/oak_boat.png")) {
            @Override
            public void method_62354(class_10255 boat, class_10004 state, float tickDelta) {
                worlds.add(boat.world);
                super.method_62354(boat, state, tickDelta);
            }
        });
        // The current world is kept so the shared client can be put back in the finally block.
        class_638 home = client.field_1687;
        try {
            hold(Host.OAK_BOAT);
            frames(1);
            // Swaps in a new world and a player bound to it. After the boat is held again, the
            // last world recorded must be that very object, not merely an equal one.
            client.field_1687 = new class_638();
            client.field_1724 = new class_746(client.field_1687);
            hold(Host.OAK_BOAT);
            frames(1);
            assertSame(client.field_1687, worlds.get(worlds.size() - 1));
        } finally {
            client.field_1687 = home;
            client.method_1561().register(type, original);
        }
    }

    @Test
    void axolotlBucketSwaysWhenThePlayerTurnsAndTakesItsDisplayMirroredInTheOffHand() throws InterruptedException {
        // Rotation (0, 30, 20), translation 0.25 on x and unit scale. The same transform is set
        // for both contexts, so any difference between the hands comes from mirroring, not from
        // differing data.
        class_804 display = new class_804(new Vector3f(0, 30, 20), new Vector3f(0.25f, 0, 0), new Vector3f(1, 1, 1));
        client.method_65386().setTransform(Host.AXOLOTL_BUCKET, class_811.field_4320, display);
        client.method_65386().setTransform(Host.AXOLOTL_BUCKET, class_811.field_4323, display);
        // Placed straight into the off hand, then given ten ticks like hold() does for the main
        // hand.
        client.field_1724.setStackInHand(class_1268.field_5810, new class_1799(Host.AXOLOTL_BUCKET));
        Host.tick(client, 10);
        List<Vector3f> offHand = drawn(frames(2), layer("textures/item/axolotl_bucket.png"));
        // The off hand is emptied before the bucket goes into the main hand, so only one bucket is
        // drawn on this layer.
        client.field_1724.setStackInHand(class_1268.field_5810, class_1799.field_8037);
        hold(Host.AXOLOTL_BUCKET);
        List<Vector3f> still = drawn(frames(2), layer("textures/item/axolotl_bucket.png"));
        // The display is mirrored, not the icon: points on the item's own x = 0 edge land mirrored across X.
        for (int i : new int[] {0, 3}) {
            assertTrue(new Vector3f(-still.get(i).x, still.get(i).y, still.get(i).z).equals(offHand.get(i), 1.0e-4f));
        }
        // Five turns of 20 degrees each, 100 degrees in all, with one frame after each turn. A
        // frame after that must differ from the still one.
        for (int i = 0; i < 5; i++) {
            client.field_1724.yaw += 20.0f;
            frames(1);
        }
        assertNotEquals(still, drawn(frames(1), layer("textures/item/axolotl_bucket.png")));
    }

    @Test
    void slimeSquashesOnLanding() throws InterruptedException {
        hold(Host.SLIME_BALL);
        float rest = height(drawn(frames(2), layer("textures/item/slime_ball.png")));
        // Airborne and falling at 0.6 for three frames, then grounded with zero velocity, which is
        // the landing the squash should respond to.
        client.field_1724.onGround = false;
        client.field_1724.method_18800(0.0, -0.6, 0.0);
        frames(3);
        client.field_1724.onGround = true;
        client.field_1724.method_18800(0.0, 0.0, 0.0);
        float lowest = rest;
        // Keeps the smallest height over 25 frames. It must fall under 95% of the rest height; for
        // example, a rest height of 0.5 needs a frame below 0.475.
        for (int i = 0; i < 25; i++) {
            lowest = Math.min(lowest, height(drawn(frames(1), layer("textures/item/slime_ball.png"))));
        }
        assertTrue(lowest < rest * 0.95f);
    }

    @Test
    void blockedHitKicksTheShieldArmBack() throws InterruptedException {
        hold(Host.SHIELD);
        List<Vector3f> still = drawn(frames(1), layer("textures/item/shield.png"));
        // After this status byte, a frame half a tick in must differ from the still frame. Six
        // ticks later, a frame at tick start must match the still vertices exactly.
        client.field_1724.method_5711((byte) 29);
        assertNotEquals(still, drawn(Host.frame(client, 0.5f), layer("textures/item/shield.png")));
        Host.tick(client, 6);
        assertEquals(still, drawn(Host.frame(client, 0.0f), layer("textures/item/shield.png")));
    }
}
