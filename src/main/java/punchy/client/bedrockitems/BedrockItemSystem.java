package punchy.client.bedrockitems;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.joml.Matrix4f;

/**
 * The bedrock item definitions of the loaded resource packs, by item; draws a held stack through its
 * definition, and keeps each arm's motion feedback and the hand physics to remove for this frame.
 */
public final class BedrockItemSystem {
    private static final BedrockItemSystem INSTANCE = new BedrockItemSystem();
    /**
     * Kept per arm for one frame, so the renderer can read the matrix passed to the latest render
     * call for that arm.
     */
    private static final Map<class_1306, Matrix4f> PHYSICS_DELTA = new EnumMap<>(class_1306.class);

    private final Map<class_2960, BedrockItemDefinition> definitions = new HashMap<>();
    private final Map<class_1306, BedrockAxolPhysicsStateMachine> axolotl = new EnumMap<>(class_1306.class);
    private final Map<class_1306, BedrockPufferPhysicsStateMachine> puffer = new EnumMap<>(class_1306.class);

    private BedrockItemSystem() {
        for (class_1306 arm : class_1306.values()) {
            axolotl.put(arm, new BedrockAxolPhysicsStateMachine());
            puffer.put(arm, new BedrockPufferPhysicsStateMachine());
        }
    }

    public static BedrockItemSystem get() {
        return INSTANCE;
    }

    /** Loads every bedrock_items/*.json definition with its geometries and texture sizes; a broken file is skipped. */
    public void reload(class_3300 manager) {
        // Cleared first so that definitions from packs no longer loaded do not survive a reload.
        // Two files for the same item leave whichever is read last.
        definitions.clear();
        for (class_2960 id : manager.method_14488("bedrock_items", file -> file.method_12832().endsWith(".json")).keySet()) {
            try {
                BedrockItemDefinition definition = BedrockItemDefinition.parse(id, readJson(manager, id),
                    geo -> BedrockItemGeoModel.parse(readJson(manager, geo)), texture -> readPngSize(manager, texture));
                definitions.put(definition.getItemId(), definition);
            } catch (Exception ignored) {
                // A definition that cannot be read leaves its item drawn the game's way.
            }
        }
    }

    private static class_3298 top(class_3300 manager, class_2960 id) {
        // The last copy in the list is used, and none at all throws, which skips the definition.
        List<class_3298> copies = manager.method_14489(id);
        if (copies.isEmpty()) {
            throw new IllegalArgumentException("Missing resource " + id);
        }
        return copies.get(copies.size() - 1);
    }

    private static JsonObject readJson(class_3300 manager, class_2960 id) {
        try (Reader reader = new InputStreamReader(top(manager, id).method_14482(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Cannot read " + id, e);
        }
    }

    /** Width and height from a PNG's header chunk; null when the texture is missing or not a PNG. */
    private static int[] readPngSize(class_3300 manager, class_2960 id) {
        try (InputStream in = top(manager, id).method_14482()) {
            DataInputStream data = new DataInputStream(in);
            byte[] signature = data.readNBytes(8);
            // The chunk length before the chunk type is read and ignored.
            data.readInt();
            // Only the second signature byte and the chunk type are checked. A file shorter than
            // the signature makes the index throw, and that also returns null.
            if (signature[1] != 'P' || data.readInt() != 0x49484452) {
                return null;
            }
            return new int[] {data.readInt(), data.readInt()};
        } catch (Exception e) {
            return null;
        }
    }

    public BedrockItemDefinition getDefinition(class_1799 stack) {
        // A null or empty stack never has a definition.
        if (stack == null || stack.method_7960()) {
            return null;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? null : definitions.get(id);
    }

    /** Advances each arm's motion feedback. */
    public void tick(class_310 client) {
        if (client.field_1724 != null) {
            // Both arms' machines start alike and get the same player, so their values stay equal.
            axolotl.values().forEach(machine -> machine.tick(client.field_1724));
            puffer.values().forEach(machine -> machine.tick(client.field_1724));
        }
    }

    /**
     * Draws the stack through its definition, if it has one. The physics removal, when not null, undoes the
     * hand's sway in item space for the bones that drop it.
     */
    public boolean render(class_1799 stack, class_746 player, class_1306 arm, class_4587 poseStack, class_4597 buffer, int light,
                          float partialTicks, Matrix4f physicsRemoval) {
        BedrockItemDefinition definition = getDefinition(stack);
        // False tells the caller that nothing was drawn for this stack.
        if (definition == null) {
            return false;
        }
        BedrockItemAnimationManager.setActive(arm, definition, stack);
        // A null removal clears the arm's entry, so a matrix from an earlier frame is not reused.
        if (physicsRemoval == null) {
            PHYSICS_DELTA.remove(arm);
        } else {
            PHYSICS_DELTA.put(arm, physicsRemoval);
        }
        return BedrockItemRenderer.render(definition, stack, player, arm, poseStack, buffer, light, partialTicks, true);
    }

    public static Matrix4f getCurrentPhysicsDelta(class_1306 arm) {
        return PHYSICS_DELTA.get(arm);
    }

    public BedrockAxolPhysicsStateMachine.FeedbackPose getAxolPhysicsPose(class_1306 arm, float partialTicks) {
        return axolotl.get(arm).pose(partialTicks);
    }

    public BedrockPufferPhysicsStateMachine.FeedbackPose getPufferPhysicsPose(class_1306 arm, float partialTicks) {
        return puffer.get(arm).pose(partialTicks);
    }
}
