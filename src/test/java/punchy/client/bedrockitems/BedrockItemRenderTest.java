/*
 * Renders held items through the booted Host client and checks the vertices each render layer
 * receives. boot writes a pack containing a cube geometry, a 16×64 strip texture, and bedrock item
 * definitions for apple, axolotl_bucket, lantern and mirrored. It then registers three extra
 * items, boots the client, and reloads it with the example pack and the test pack. Each test
 * starts from a fresh player, and hold puts a stack in a hand, runs ten ticks and captures one
 * frame.
 */
package punchy.client.bedrockitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import example.Host;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_5762;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.TestPack;
import punchy.compat.iris.IrisItemLightProviderCompat;

class BedrockItemRenderTest {
    @TempDir
    static Path config;
    @TempDir
    static Path pack;
    static class_310 client;
    static final class_1792 LANTERN = new class_1747(new class_2248(7));
    static final class_1792 GLOWSTONE = new class_1747(new class_2248(12));
    static final class_1792 MIRRORED = new class_1792();

    @BeforeAll
    static void boot() {
        TestPack.write(pack, "geo/cube.geo.json", """
            {"minecraft:geometry": [{"description": {"texture_width": 16, "texture_height": 16},
              "bones": [{"name": "body", "pivot": [8, 0, 8], "cubes": [{"origin": [4, 0, 4], "size": [8, 8, 8], "uv": [0, 0]}]}]}]}""");
        // Four 16×16 frames stacked in V, matching the apple's texture_animation of four frames,
        // so each frame covers a quarter of V.
        TestPack.png(pack, "textures/item/strip.png", 16, 64);
        TestPack.write(pack, "bedrock_items/apple.json", """
            {"item": "minecraft:apple", "geometry": "minecraft:geo/cube.geo.json", "texture": "minecraft:textures/item/strip.png",
             "texture_animation": {"frames": 4, "frame_time": 2}, "bone_emission": {"body": 10},
             "display": {"right": {"translation": [0, 16, 0]}, "left": {"translation": [0, 48, 0]}}}""");
        TestPack.write(pack, "bedrock_items/axolotl_bucket.json", """
            {"item": "minecraft:axolotl_bucket", "geometry": "minecraft:geo/cube.geo.json", "texture": "minecraft:textures/item/strip.png",
             "dynamic_bone_textures": [{"type": "texture", "bone": "body", "source": "axolotl_variant",
               "resources": {"lucy": "minecraft:textures/item/lucy.png"}, "fallback": "minecraft:textures/item/plain.png"}]}""");
        TestPack.write(pack, "bedrock_items/lantern.json", """
            {"item": "minecraft:lantern", "geometry": "minecraft:geo/cube.geo.json", "texture": "minecraft:textures/item/strip.png",
             "bone_emission": {"body": 20}}""");
        // Registered under the ids that the lantern and mirrored definitions name.
        class_7923.field_41178.register(class_2960.method_60655("minecraft", "lantern"), LANTERN);
        class_7923.field_41178.register(class_2960.method_60655("minecraft", "glowstone"), GLOWSTONE);
        TestPack.write(pack, "geo/mirrored.geo.json", """
            {"minecraft:geometry": [{"description": {"texture_width": 16, "texture_height": 16},
              "bones": [{"name": "body", "pivot": [8, 0, 8], "mirror": true, "cubes": [{"origin": [4, 0, 4], "size": [8, 8, 8], "uv": [0, 0]}]}]}]}""");
        TestPack.write(pack, "bedrock_items/mirrored.json", """
            {"item": "minecraft:mirrored", "geometry": "minecraft:geo/mirrored.geo.json", "texture": "minecraft:textures/item/strip.png"}""");
        class_7923.field_41178.register(class_2960.method_60655("minecraft", "mirrored"), MIRRORED);
        // The pack files are written and the items registered before boot and reload, so that the
        // reload sees them.
        client = Host.boot(config);
        Host.reload(client, Path.of("stubs/example/pack"), pack);
    }

    @BeforeEach
    void freshPlayer() {
        // Each test gets a new player so hand contents and age from earlier tests do not carry
        // over.
        client.field_1724 = new class_746(client.field_1687);
        Host.tick(client, 1);
    }

    private static class_1921 layer(String texture) {
        return class_1921.method_23580(class_2960.method_60655("minecraft", texture));
    }

    private static class_1921 emissive(String texture) {
        return class_1921.method_42600(class_2960.method_60655("minecraft", texture));
    }

    /**
     * Ten ticks let the held stack settle before the single frame at tickDelta 0 is captured.
     */
    private static class_4597.class_4598 hold(class_1268 hand, class_1799 stack) {
        client.field_1724.setStackInHand(hand, stack);
        Host.tick(client, 10);
        return Host.frame(client, 0.0f);
    }

    @Test
    void exampleWandDrawsItsFacesEmissiveGemAndParticles() {
        // Each quad is four vertices: 3 cubes × 6 faces × 4 = 72, then the gem's 6 × 4 = 24 again,
        // then one particle quad.
        class_4597.class_4598 frame = hold(class_1268.field_5808, new class_1799(Host.STICK));
        // Three cubes of six faces, the gem again in the emissive pass, and the gem's glow particle.
        assertEquals(72, frame.vertices().get(layer("textures/item/wand.png")).size());
        assertEquals(24, frame.vertices().get(emissive("textures/item/wand.png")).size());
        assertEquals(4, frame.vertices().get(emissive("textures/particle/glow.png")).size());
    }

    @Test
    void eachArmTakesItsDisplayTransformMirrored() {
        List<Vector3f> right = drawn(hold(class_1268.field_5808, new class_1799(Host.APPLE)));
        // Emptying the first hand leaves the other hand's apple as the only source of strip
        // vertices in the second frame.
        client.field_1724.setStackInHand(class_1268.field_5808, class_1799.field_8037);
        List<Vector3f> left = drawn(hold(class_1268.field_5810, new class_1799(Host.APPLE)));
        // The left display lifts 32 model pixels more, in the model's 1/16 scale: 0.125 blocks.
        assertEquals(0.125f, lowest(left) - lowest(right), 1.0e-4f);
        // The first vertex falls on opposite sides of X, so the two arms mirror each other.
        assertTrue(right.get(0).x > 0.0f && left.get(0).x < 0.0f);
    }

    @Test
    void mirroredCubeFacesStayOnTheirSidesAndFaceOutward() {
        List<class_4597.class_4598.Vertex> quads = hold(class_1268.field_5808, new class_1799(MIRRORED)).vertices().get(layer("textures/item/strip.png"));
        // One cube: 6 faces × 4 vertices.
        assertEquals(24, quads.size());
        // For each quad, the cross product of the edges from its first vertex must point along
        // that vertex's normal. Counter-clockwise winding therefore has to agree with the outward
        // normal even on a mirrored bone.
        for (int i = 0; i < quads.size(); i += 4) {
            Vector3f first = quads.get(i).position;
            Vector3f winding = new Vector3f(quads.get(i + 1).position).sub(first).cross(new Vector3f(quads.get(i + 2).position).sub(first));
            assertTrue(winding.dot(quads.get(i).normal) > 0.0f);
        }
    }

    private static List<Vector3f> drawn(class_4597.class_4598 frame) {
        return frame.vertices().get(layer("textures/item/strip.png")).stream().map(vertex -> vertex.position).toList();
    }

    private static float lowest(List<Vector3f> vertices) {
        return (float) vertices.stream().mapToDouble(vertex -> vertex.y).min().orElseThrow();
    }

    @Test
    void textureAnimationShowsOneFrameStripAtATime() {
        class_4597.class_4598 frame = hold(class_1268.field_5808, new class_1799(Host.APPLE));
        // frame_time 2 means the strip index is the player's field_6012 counter divided by 2,
        // modulo 4. For example, a counter of 11 gives 5 % 4 = 1, so every v must lie in [0.25,
        // 0.5].
        int strip = (int) (client.field_1724.field_6012 / 2.0f) % 4;
        for (class_4597.class_4598.Vertex vertex : frame.vertices().get(layer("textures/item/strip.png"))) {
            assertTrue(vertex.v >= strip * 0.25f - 1.0e-6f && vertex.v <= (strip + 1) * 0.25f + 1.0e-6f);
        }
        // Two ticks are one frame_time, so the strip index moves on and the first vertex's v
        // changes.
        Host.tick(client, 2);
        float shifted = Host.frame(client, 0.0f).vertices().get(layer("textures/item/strip.png")).get(0).v;
        assertNotEquals(frame.vertices().get(layer("textures/item/strip.png")).get(0).v, shifted);
    }

    @Test
    void axolotlVariantPicksTheBoneTexture() {
        class_1799 lucy = new class_1799(Host.AXOLOTL_BUCKET);
        // LUCY has an entry in the bone texture resources. BLUE has none and falls back to
        // plain.png; each case draws one cube of 24 vertices.
        lucy.set(class_9334.field_56140, class_5762.class_5767.LUCY);
        assertEquals(24, hold(class_1268.field_5808, lucy).vertices().get(layer("textures/item/lucy.png")).size());
        class_1799 blue = new class_1799(Host.AXOLOTL_BUCKET);
        blue.set(class_9334.field_56140, class_5762.class_5767.BLUE);
        assertEquals(24, hold(class_1268.field_5808, blue).vertices().get(layer("textures/item/plain.png")).size());
    }

    /**
     * GLOWSTONE has no definition, so its 12 comes from its block alone. LANTERN's bone emission
     * of 20 beats its block's 7 and is capped to 15. APPLE gives its emission of 10, and TRIDENT
     * gives 0.
     */
    @Test
    void itemLightIsTheBrighterOfBlockLightAndModelEmissionCappedAt15() {
        assertEquals(15, light(LANTERN));
        assertEquals(12, light(GLOWSTONE));
        assertEquals(10, light(Host.APPLE));
        assertEquals(0, light(Host.TRIDENT));
    }

    private static int light(class_1792 item) {
        // The cast reaches getLightEmission on the item for a fresh stack held by the current
        // player.
        return ((IrisItemLightProviderCompat) (Object) item).getLightEmission(client.field_1724, new class_1799(item));
    }

    @Test
    void shaderPackDrawsEmissivesFullyOpaque() {
        // Without a shader pack the emissive pass keeps alpha 148. Once Iris is marked installed
        // with a shader pack in use, the next frame draws at 255.
        assertEquals(148, hold(class_1268.field_5808, new class_1799(Host.APPLE)).vertices().get(emissive("textures/item/strip.png")).get(0).alpha);
        FabricLoader.getInstance().setInstalled("iris", true);
        IrisApi.getInstance().setShaderPackInUse(true);
        assertEquals(255, Host.frame(client, 0.0f).vertices().get(emissive("textures/item/strip.png")).get(0).alpha);
    }
}
