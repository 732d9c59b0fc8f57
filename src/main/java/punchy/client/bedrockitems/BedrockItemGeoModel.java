/*
 * Parses the first geometry of a Bedrock geometry JSON into a tree of class_630 parts, plus side
 * tables for cubes, parents and rest poses, all keyed by bone name. parse walks the bones in file
 * order, builds each part from its cubes, and hangs it under its parent's children map or under a
 * top-level map that becomes the root. The cuboids handed to each part get only corner
 * coordinates; face UV, mirror and per-cube rotation live in the BedrockCube lists that callers
 * read through getCubesByBone. Rest poses are stored so resetPose can restore them after
 * animation.
 */
package punchy.client.bedrockitems;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2350;
import net.minecraft.class_630;

import punchy.client.access.TransformablePart;

/**
 * Bedrock geometry (format 1.12) of an item: bones with parents, pivots and rotations, built into model parts,
 * and their cubes with per-face or box UV, mirror and inflate. Part pivots and cube coordinates are relative to
 * the parent bone's pivot, in model pixels; rotations are in radians.
 */
public final class BedrockItemGeoModel {
    private final int textureWidth;
    private final int textureHeight;
    private final class_630 root;
    /**
     * Same part instances as in the root tree, in bone file order.
     */
    private final Map<String, class_630> parts;
    private final Map<String, String> parentByBone;
    /**
     * Holds an entry only for bones that have a "cubes" array.
     */
    private final Map<String, List<BedrockCube>> cubesByBone;
    /**
     * Six floats per bone: pivot offset from the parent's pivot (x, y, z), then rotation in
     * radians (x, y, z).
     */
    private final Map<String, float[]> restPoses;

    /**
     * Corners are relative to the owning bone's pivot with inflate already applied; pivot and rot
     * fields are set only when hasRotation is true.
     */
    public static final class BedrockCube {
        public float x1;
        public float y1;
        public float z1;
        public float x2;
        public float y2;
        public float z2;
        /**
         * Per-face UV fills only the faces listed in the file; box UV fills all six.
         */
        public Map<class_2350, BedrockFace> faces;
        public boolean mirror;
        public boolean hasRotation;
        public float pivotX;
        public float pivotY;
        public float pivotZ;
        public float rotX;
        public float rotY;
        public float rotZ;
    }

    /** UV origin and size in texture pixels, and the UV rotation in degrees. */
    public static final class BedrockFace {
        public float u;
        public float v;
        public float uSize;
        public float vSize;
        public int rotation;

        BedrockFace(float u, float v, float uSize, float vSize, int rotation) {
            this.u = u;
            this.v = v;
            this.uSize = uSize;
            this.vSize = vSize;
            this.rotation = rotation;
        }
    }

    private BedrockItemGeoModel(int textureWidth, int textureHeight, class_630 root, Map<String, class_630> parts,
                                Map<String, String> parentByBone, Map<String, List<BedrockCube>> cubesByBone, Map<String, float[]> restPoses) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.root = root;
        this.parts = parts;
        this.parentByBone = parentByBone;
        this.cubesByBone = cubesByBone;
        this.restPoses = restPoses;
    }

    /** The first geometry of a geometry file. */
    static BedrockItemGeoModel parse(JsonObject file) {
        // A missing "minecraft:geometry" array or an empty one throws, so the caller's parse
        // fails.
        JsonObject geometry = file.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");
        int textureWidth = description.has("texture_width") ? description.get("texture_width").getAsInt() : 16;
        int textureHeight = description.has("texture_height") ? description.get("texture_height").getAsInt() : 16;
        Map<String, JsonObject> bones = new LinkedHashMap<>();
        Map<String, String> parentByBone = new LinkedHashMap<>();
        // Without a "bones" array the model has an empty root.
        for (JsonElement element : geometry.has("bones") ? geometry.getAsJsonArray("bones") : new com.google.gson.JsonArray()) {
            JsonObject bone = element.getAsJsonObject();
            String name = bone.get("name").getAsString();
            // A repeated bone name replaces the earlier bone but keeps its original position in
            // the map.
            bones.put(name, bone);
            if (bone.has("parent")) {
                parentByBone.put(name, bone.get("parent").getAsString());
            }
        }
        Map<String, Map<String, class_630>> children = new LinkedHashMap<>();
        Map<String, class_630> parts = new LinkedHashMap<>();
        Map<String, List<BedrockCube>> cubesByBone = new LinkedHashMap<>();
        Map<String, float[]> restPoses = new LinkedHashMap<>();
        Map<String, class_630> topLevel = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> entry : bones.entrySet()) {
            JsonObject bone = entry.getValue();
            float[] pivot = BedrockItemDefinition.floats(bone.get("pivot"), 0.0f);
            // A bone without a parent, or whose parent name matches no bone, gets a null parent
            // and becomes top-level.
            JsonObject parent = bones.get(parentByBone.get(entry.getKey()));
            // Top-level bones measure from zero, so their rest offset is their absolute pivot.
            float[] parentPivot = parent == null ? new float[3] : BedrockItemDefinition.floats(parent.get("pivot"), 0.0f);
            float[] rotation = BedrockItemDefinition.floats(bone.get("rotation"), 0.0f);
            List<class_630.class_628> cuboids = new ArrayList<>();
            List<BedrockCube> cubes = new ArrayList<>();
            boolean boneMirror = bone.has("mirror") && bone.get("mirror").getAsBoolean();
            if (bone.has("cubes")) {
                for (JsonElement cubeJson : bone.getAsJsonArray("cubes")) {
                    BedrockCube cube = cube(cubeJson.getAsJsonObject(), pivot, boneMirror);
                    cubes.add(cube);
                    cuboids.add(new class_630.class_628(cube.x1, cube.y1, cube.z1, cube.x2, cube.y2, cube.z2));
                }
                cubesByBone.put(entry.getKey(), cubes);
            }
            // computeIfAbsent is needed because a child listed before its parent has already
            // created the parent's children map; the part shares that same map, so such children
            // stay attached.
            Map<String, class_630> boneChildren = children.computeIfAbsent(entry.getKey(), ignored -> new LinkedHashMap<>());
            class_630 part = new class_630(cuboids, boneChildren);
            // Example: pivot (0, 8, 0) under a parent pivot of (0, 4, 0) with rotation (90, 0, 0)
            // gives {0, 4, 0, π/2, 0, 0}.
            float[] rest = {pivot[0] - parentPivot[0], pivot[1] - parentPivot[1], pivot[2] - parentPivot[2],
                (float) Math.toRadians(rotation[0]), (float) Math.toRadians(rotation[1]), (float) Math.toRadians(rotation[2])};
            restPoses.put(entry.getKey(), rest);
            parts.put(entry.getKey(), part);
            (parent == null ? topLevel : children.computeIfAbsent(parentByBone.get(entry.getKey()), ignored -> new LinkedHashMap<>()))
                .put(entry.getKey(), part);
        }
        // The root has no cuboids; its children are the top-level parts.
        BedrockItemGeoModel model = new BedrockItemGeoModel(textureWidth, textureHeight, new class_630(List.of(), topLevel), parts,
            parentByBone, cubesByBone, restPoses);
        // The parts are built without any pose, so the rest values must be copied onto them before
        // the model is used.
        model.resetPose();
        return model;
    }

    private static BedrockCube cube(JsonObject json, float[] bonePivot, boolean boneMirror) {
        float[] origin = BedrockItemDefinition.floats(json.get("origin"), 0.0f);
        float[] size = BedrockItemDefinition.floats(json.get("size"), 0.0f);
        float inflate = json.has("inflate") ? json.get("inflate").getAsFloat() : 0.0f;
        BedrockCube cube = new BedrockCube();
        // Example: origin (-2, 0, -2), size (4, 4, 4), bone pivot (0, 0, 0) and inflate 0.5 give
        // x1 = -2.5 and x2 = 2.5.
        cube.x1 = origin[0] - bonePivot[0] - inflate;
        cube.y1 = origin[1] - bonePivot[1] - inflate;
        cube.z1 = origin[2] - bonePivot[2] - inflate;
        cube.x2 = origin[0] + size[0] - bonePivot[0] + inflate;
        cube.y2 = origin[1] + size[1] - bonePivot[1] + inflate;
        cube.z2 = origin[2] + size[2] - bonePivot[2] + inflate;
        // A cube's own "mirror" overrides the bone's.
        cube.mirror = json.has("mirror") ? json.get("mirror").getAsBoolean() : boneMirror;
        if (json.has("rotation")) {
            float[] rotation = BedrockItemDefinition.floats(json.get("rotation"), 0.0f);
            float[] pivot = BedrockItemDefinition.floats(json.get("pivot"), 0.0f);
            cube.hasRotation = true;
            // Stored in the same bone-relative frame as the corners; a missing pivot reads as the
            // model origin, not the bone pivot.
            cube.pivotX = pivot[0] - bonePivot[0];
            cube.pivotY = pivot[1] - bonePivot[1];
            cube.pivotZ = pivot[2] - bonePivot[2];
            cube.rotX = (float) Math.toRadians(rotation[0]);
            cube.rotY = (float) Math.toRadians(rotation[1]);
            cube.rotZ = (float) Math.toRadians(rotation[2]);
        }
        cube.faces = new EnumMap<>(class_2350.class);
        JsonElement uv = json.get("uv");
        // A face key outside the six direction names throws through direction and aborts the
        // parse.
        if (uv != null && uv.isJsonObject()) {
            for (Map.Entry<String, JsonElement> face : uv.getAsJsonObject().entrySet()) {
                JsonObject faceJson = face.getValue().getAsJsonObject();
                float[] at = BedrockItemDefinition.floats(faceJson.get("uv"), 0.0f);
                float[] faceSize = BedrockItemDefinition.floats(faceJson.get("uv_size"), 0.0f);
                int rotation = faceJson.has("uv_rotation") ? faceJson.get("uv_rotation").getAsInt() : 0;
                cube.faces.put(direction(face.getKey()), new BedrockFace(at[0], at[1], faceSize[0], faceSize[1], rotation));
            }
        } else {
            // Box UV: the six faces unfold around the origin, as in the game's own models.
            float[] at = BedrockItemDefinition.floats(uv, 0.0f);
            // Box UV reads "uv" as the top-left of the unfolded net. Example: uv (0, 0) and size
            // (4, 6, 2) give up at (2, 0) 4×2, down at (6, 0) 4×2, east at (0, 2) 2×6, north at
            // (2, 2) 4×6, west at (6, 2) 2×6, south at (8, 2) 4×6.
            float sx = size[0];
            float sy = size[1];
            float sz = size[2];
            cube.faces.put(class_2350.field_11036, new BedrockFace(at[0] + sz, at[1], sx, sz, 0));
            cube.faces.put(class_2350.field_11033, new BedrockFace(at[0] + sz + sx, at[1], sx, sz, 0));
            cube.faces.put(class_2350.field_11034, new BedrockFace(at[0], at[1] + sz, sz, sy, 0));
            cube.faces.put(class_2350.field_11043, new BedrockFace(at[0] + sz, at[1] + sz, sx, sy, 0));
            cube.faces.put(class_2350.field_11039, new BedrockFace(at[0] + sz + sx, at[1] + sz, sz, sy, 0));
            cube.faces.put(class_2350.field_11035, new BedrockFace(at[0] + sz + sx + sz, at[1] + sz, sx, sy, 0));
        }
        return cube;
    }

    private static class_2350 direction(String name) {
        return switch (name) {
            case "north" -> class_2350.field_11043;
            case "south" -> class_2350.field_11035;
            case "east" -> class_2350.field_11034;
            case "west" -> class_2350.field_11039;
            case "up" -> class_2350.field_11036;
            case "down" -> class_2350.field_11033;
            // Face keys are matched case-sensitively.
            default -> throw new IllegalArgumentException("Unknown face " + name);
        };
    }

    /**
     * The live tree; animation writes to these same part objects.
     */
    public class_630 getRoot() {
        return root;
    }

    /** Puts every part back to its rest pose and drops animation transforms. */
    public void resetPose() {
        // Every key in parts has a rest entry, because parse stores both together.
        for (Map.Entry<String, class_630> entry : parts.entrySet()) {
            float[] rest = restPoses.get(entry.getKey());
            class_630 part = entry.getValue();
            // Rest indices 0–2 go to the three position fields and 3–5 to the three rotation
            // fields, in the order parse stored them.
            part.field_3657 = rest[0];
            part.field_3656 = rest[1];
            part.field_3655 = rest[2];
            part.field_3654 = rest[3];
            part.field_3675 = rest[4];
            part.field_3674 = rest[5];
            ((TransformablePart) part).punchy$setExplicitTransform(null);
        }
    }

    /**
     * Returns the model's own map, not a copy.
     */
    public Map<String, class_630> getParts() {
        return parts;
    }

    /**
     * Bones without cubes are absent, so a lookup can return null.
     */
    public Map<String, List<BedrockCube>> getCubesByBone() {
        return cubesByBone;
    }

    /**
     * Only bones that declared a parent appear, including parents that name no existing bone.
     */
    public Map<String, String> getParentByBone() {
        return parentByBone;
    }

    /**
     * 16 when the description gives no texture_width.
     */
    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }
}
