/*
 * Gson maps a bedrock item file onto Raw. The constructor then builds the derived views: bone
 * texture ids, the display transform for each arm, bone physics specs and dynamic texture or
 * geometry specs. It also resolves each referenced geometry and texture once through the loader
 * functions it is given and keeps only the ones that resolved. The definition reads no resources
 * itself, and most getters return Raw values unchanged, so absent keys read as null, 0 or false.
 */
package punchy.client.bedrockitems;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_1306;
import net.minecraft.class_2960;

import punchy.client.render.ToolTuning;

/**
 * A resource pack's Bedrock model of an item, read from a bedrock_items/*.json file: its geometry (and the
 * variant geometries dynamic specs select), base and per-bone textures, bone emission, texture animation,
 * display transforms, camera-transparent bones, bone physics, particle effects and the clip its bones loop.
 */
public final class BedrockItemDefinition {
    private static final Gson GSON = new Gson();

    private final class_2960 id;
    private final Raw raw;
    /**
     * Holds only ids the loader resolved to a non-null model, so getGeoModel returns null for a
     * geometry that failed to load.
     */
    private final Map<class_2960, BedrockItemGeoModel> geoModels;
    /**
     * Texture id to {width, height}, holding only textures whose size could be read.
     */
    private final Map<class_2960, int[]> textureSizes;
    private final Map<String, class_2960> boneTextures = new LinkedHashMap<>();
    /**
     * The left arm falls back to the right arm's transform, sharing the same instance.
     */
    private final Map<class_1306, DisplayTransform> display = new EnumMap<>(class_1306.class);
    private final Map<String, BonePhysicsSpec> bonePhysics;
    private final List<DynamicBoneTextureSpec> dynamicBoneTextures = new ArrayList<>();

    /** The file as written; field names are the JSON keys. */
    static final class Raw {
        /**
         * The item's id as written; getItemId parses it on each call.
         */
        String item;
        String geometry;
        String texture;
        String animation;
        Map<String, Integer> bone_emission;
        boolean bone_emission_blur;
        boolean bone_emission_clamp;
        /**
         * Gson builds Raw with its no-argument constructor, so this 100 and the empty set below
         * stay in place when the key is absent.
         */
        int bone_emission_strength = 100;
        Map<String, String> bone_textures;
        TextureAnimSpec texture_animation;
        Map<String, TextureAnimSpec> bone_texture_animation;
        Map<String, JsonObject> display;
        Set<String> camera_transparent_bones;
        /**
         * Kept as raw JSON and read by parseBonePhysics.
         */
        JsonElement bone_physics;
        Set<String> disable_physics_bones = Set.of();
        boolean physics_feedback;
        List<String> particle_effects;
        List<RawDynamicSpec> dynamic_bone_textures;
    }

    static final class RawDynamicSpec {
        String type;
        String bone;
        /**
         * Only the value "axolotl_variant" is recognized here; it sets usesAxolVariants.
         */
        String source;
        Map<String, String> resources;
        String fallback;
    }

    /** Display transform: translation in model pixels, rotation in degrees (X, then Y, then Z), scale. */
    public static final class DisplayTransform {
        public float transX;
        public float transY;
        public float transZ;
        public float rotX;
        public float rotY;
        public float rotZ;
        public float scaleX = 1.0f;
        public float scaleY = 1.0f;
        public float scaleZ = 1.0f;
    }

    /** Texture animation: frames stacked vertically, each shown frameTime ticks; a frame height of 0 or less is the geo's. */
    public static final class TextureAnimSpec {
        public int frames;
        @SerializedName("frame_time")
        public int frameTime;
        @SerializedName("frame_height")
        public int frameHeight;
    }

    /**
     * Bone physics. The six scales are percentages (100 is unchanged) and read back as factors.
     */
    public record BonePhysicsSpec(boolean enableCreaturePhysics, boolean enableSlimePhysics, ToolTuning.PhysicsMode pendulumMode,
                                  ToolTuning.PhysicsSettings pendulumSettings, float slimeFallScale, float slimeImpactScale,
                                  float impactInclinationScale, float impactTranslationScale, float fallInclinationScale,
                                  float fallTranslationScale) {
        /**
         * Each construction divides by 100, including the one inside merge, so callers always pass
         * percentages: 50 is stored as 0.5.
         */
        public BonePhysicsSpec {
            slimeFallScale /= 100.0f;
            slimeImpactScale /= 100.0f;
            impactInclinationScale /= 100.0f;
            impactTranslationScale /= 100.0f;
            fallInclinationScale /= 100.0f;
            fallTranslationScale /= 100.0f;
        }

        public boolean isEmpty() {
            return !enableCreaturePhysics && !enableSlimePhysics && (pendulumMode == null || pendulumMode == ToolTuning.PhysicsMode.NONE);
        }

        /** The other spec on top of this one: its switches add, its pendulum and any scale it changes win. */
        public BonePhysicsSpec merge(BonePhysicsSpec other) {
            // A null or NONE pendulum mode on the other spec does not override this spec's mode.
            boolean otherSwings = other.pendulumMode != null && other.pendulumMode != ToolTuning.PhysicsMode.NONE;
            return new BonePhysicsSpec(enableCreaturePhysics || other.enableCreaturePhysics, enableSlimePhysics || other.enableSlimePhysics,
                otherSwings ? other.pendulumMode : pendulumMode,
                other.pendulumSettings != null ? other.pendulumSettings : pendulumSettings,
                percent(other.slimeFallScale, slimeFallScale), percent(other.slimeImpactScale, slimeImpactScale),
                percent(other.impactInclinationScale, impactInclinationScale), percent(other.impactTranslationScale, impactTranslationScale),
                percent(other.fallInclinationScale, fallInclinationScale), percent(other.fallTranslationScale, fallTranslationScale));
        }

        /**
         * Multiplies back to a percentage for the constructor. A factor of exactly 1.0 counts as
         * unchanged, so base 0.5 with other 1.0 returns 50, which is stored again as 0.5.
         */
        private static float percent(float override, float base) {
            return (override != 1.0f ? override : base) * 100.0f;
        }
    }

    /** Picks a bone's texture ("texture") or the geometry ("geo") by a value read from the stack. */
    public record DynamicBoneTextureSpec(String type, String bone, Map<String, class_2960> resourceMap, class_2960 fallbackResource,
                                         boolean usesAxolVariants) {
        public boolean isTextureType() {
            return "texture".equals(type);
        }

        public boolean isGeoType() {
            return "geo".equals(type);
        }
    }

    BedrockItemDefinition(class_2960 id, Raw raw, Function<class_2960, BedrockItemGeoModel> geoLoader, Function<class_2960, int[]> textureSize) {
        this.id = id;
        this.raw = raw;
        this.bonePhysics = parseBonePhysics(raw.bone_physics);
        if (raw.bone_textures != null) {
            raw.bone_textures.forEach((bone, texture) -> boneTextures.put(bone, class_2960.method_12829(texture)));
        }
        if (raw.display != null) {
            DisplayTransform right = displayTransform(raw.display.get("right"));
            DisplayTransform left = displayTransform(raw.display.get("left"));
            display.put(class_1306.field_6183, right);
            // A file with only "right" gives both arms the same transform; one with only "left"
            // stores null for the right arm.
            display.put(class_1306.field_6182, left != null ? left : right);
        }
        List<class_2960> geoIds = new ArrayList<>();
        // Texture ids start with the bone textures, then add the base texture, which is null when
        // there is no "texture" key; load skips null ids.
        List<class_2960> textureIds = new ArrayList<>(boneTextures.values());
        geoIds.add(class_2960.method_12829(raw.geometry));
        textureIds.add(getTextureId());
        if (raw.dynamic_bone_textures != null) {
            for (RawDynamicSpec spec : raw.dynamic_bone_textures) {
                Map<String, class_2960> resources = new HashMap<>();
                if (spec.resources != null) {
                    spec.resources.forEach((key, resource) -> resources.put(key, class_2960.method_12829(resource)));
                }
                DynamicBoneTextureSpec parsed = new DynamicBoneTextureSpec(spec.type, spec.bone, resources,
                    spec.fallback == null ? null : class_2960.method_12829(spec.fallback), "axolotl_variant".equals(spec.source));
                dynamicBoneTextures.add(parsed);
                // Resources of "geo" specs join the geometries; every other type's resources are
                // sized as textures.
                List<class_2960> ids = parsed.isGeoType() ? geoIds : textureIds;
                ids.addAll(resources.values());
                // The fallback may be null and is then skipped by load.
                ids.add(parsed.fallbackResource());
            }
        }
        // Resolved once here, so later changes to the packs need a new definition.
        this.geoModels = load(geoIds, geoLoader);
        this.textureSizes = load(textureIds, textureSize);
    }

    static BedrockItemDefinition parse(class_2960 id, JsonObject json, Function<class_2960, BedrockItemGeoModel> geoLoader,
                                       Function<class_2960, int[]> textureSize) {
        // JSON keys must match Raw's field names exactly; keys with no matching field are ignored.
        return new BedrockItemDefinition(id, GSON.fromJson(json, Raw.class), geoLoader, textureSize);
    }

    private static <T> Map<class_2960, T> load(List<class_2960> ids, Function<class_2960, T> loader) {
        Map<class_2960, T> loaded = new HashMap<>();
        for (class_2960 resource : ids) {
            // A null id or a null loader result leaves the id out, so later lookups return null.
            T value = resource == null ? null : loader.apply(resource);
            if (value != null) {
                loaded.put(resource, value);
            }
        }
        return loaded;
    }

    private static DisplayTransform displayTransform(JsonObject json) {
        if (json == null) {
            return null;
        }
        DisplayTransform transform = new DisplayTransform();
        // Missing or short arrays keep the defaults: a translation of [1, 2] becomes (1, 2, 0),
        // and a missing scale becomes (1, 1, 1).
        float[] translation = floats(json.get("translation"), 0.0f);
        float[] rotation = floats(json.get("rotation"), 0.0f);
        float[] scale = floats(json.get("scale"), 1.0f);
        transform.transX = translation[0];
        transform.transY = translation[1];
        transform.transZ = translation[2];
        transform.rotX = rotation[0];
        transform.rotY = rotation[1];
        transform.rotZ = rotation[2];
        transform.scaleX = scale[0];
        transform.scaleY = scale[1];
        transform.scaleZ = scale[2];
        return transform;
    }

    static float[] floats(JsonElement element, float fallback) {
        float[] values = {fallback, fallback, fallback};
        if (element != null && element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < 3 && i < array.size(); i++) {
                values[i] = array.get(i).getAsFloat();
            }
        }
        return values;
    }

    /**
     * Bone physics by bone: "creature" and "slime" switches, a "pendulum" mode with "limit_deg",
     * "limit_deg_up" and "limit_deg_down", and percentage scales (100 when absent).
     */
    public static Map<String, BonePhysicsSpec> parseBonePhysics(JsonElement json) {
        Map<String, BonePhysicsSpec> specs = new LinkedHashMap<>();
        if (json == null || !json.isJsonObject()) {
            return specs;
        }
        for (Map.Entry<String, JsonElement> bone : json.getAsJsonObject().entrySet()) {
            if (!bone.getValue().isJsonObject()) {
                continue;
            }
            JsonObject spec = bone.getValue().getAsJsonObject();
            ToolTuning.PhysicsSettings settings = null;
            // Settings are built only when some limit key is present. Each limit left out stays
            // null, so each one is optional on its own.
            if (spec.has("limit_deg") || spec.has("limit_deg_up") || spec.has("limit_deg_down")) {
                settings = new ToolTuning.PhysicsSettings();
                settings.limitDeg = spec.has("limit_deg") ? spec.get("limit_deg").getAsFloat() : null;
                settings.limitDegUp = spec.has("limit_deg_up") ? spec.get("limit_deg_up").getAsFloat() : null;
                settings.limitDegDown = spec.has("limit_deg_down") ? spec.get("limit_deg_down").getAsFloat() : null;
            }
            // The value is upper-cased to match the enum constant, so "none" selects NONE. A name
            // with no matching constant throws from valueOf.
            ToolTuning.PhysicsMode mode = spec.has("pendulum")
                ? ToolTuning.PhysicsMode.valueOf(spec.get("pendulum").getAsString().toUpperCase(java.util.Locale.ROOT)) : null;
            // Percentages go in as written or 100 by default; the record converts them to factors.
            specs.put(bone.getKey(), new BonePhysicsSpec(bool(spec, "creature"), bool(spec, "slime"), mode, settings,
                percentage(spec, "slime_fall_scale"), percentage(spec, "slime_impact_scale"), percentage(spec, "impact_inclination_scale"),
                percentage(spec, "impact_translation_scale"), percentage(spec, "fall_inclination_scale"), percentage(spec, "fall_translation_scale")));
        }
        return specs;
    }

    private static boolean bool(JsonObject json, String key) {
        // An absent switch is false.
        return json.has(key) && json.get(key).getAsBoolean();
    }

    private static float percentage(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsFloat() : 100.0f;
    }

    /** The item the definition is for. */
    class_2960 getItemId() {
        return class_2960.method_12829(raw.item);
    }

    /** The name of the clip the item's bones loop; null for none. */
    String getAnimation() {
        return raw.animation;
    }

    /** The variant geometry of that id, or the default geometry for null. */
    public BedrockItemGeoModel getGeoModel(class_2960 dynamicGeoId) {
        // Parses raw.geometry again to get the same key the constructor stored the default model
        // under.
        return geoModels.get(dynamicGeoId != null ? dynamicGeoId : class_2960.method_12829(raw.geometry));
    }

    public class_2960 getTextureId() {
        return raw.texture == null ? null : class_2960.method_12829(raw.texture);
    }

    public class_2960 getId() {
        return id;
    }

    public Map<String, Integer> getBoneEmission() {
        return raw.bone_emission;
    }

    public Map<String, class_2960> getBoneTextures() {
        return boneTextures;
    }

    public Map<String, TextureAnimSpec> getBoneTextureAnim() {
        return raw.bone_texture_animation;
    }

    public boolean isBoneEmissionBlur() {
        return raw.bone_emission_blur;
    }

    public boolean isBoneEmissionClamp() {
        return raw.bone_emission_clamp;
    }

    public int getBoneEmissionStrength() {
        return raw.bone_emission_strength;
    }

    public int getTextureAnimFrames() {
        // Returns 0 when the file has no texture_animation block; the frame time and height
        // getters below do the same.
        return raw.texture_animation == null ? 0 : raw.texture_animation.frames;
    }

    public int getTextureAnimFrameTime() {
        return raw.texture_animation == null ? 0 : raw.texture_animation.frameTime;
    }

    public int getTextureAnimFrameHeight() {
        return raw.texture_animation == null ? 0 : raw.texture_animation.frameHeight;
    }

    public int getTexturePixelWidth() {
        // Gives the base texture's width, or 0 when there is no texture or its size could not be
        // read; the height getter below works the same way.
        int[] size = getTexturePixelSize(getTextureId());
        return size == null ? 0 : size[0];
    }

    public int getTexturePixelHeight() {
        int[] size = getTexturePixelSize(getTextureId());
        return size == null ? 0 : size[1];
    }

    public DisplayTransform getDisplayTransform(class_1306 arm) {
        return display.get(arm);
    }

    public Set<String> getCameraTransparentBones() {
        return raw.camera_transparent_bones;
    }

    public Map<String, BonePhysicsSpec> getBonePhysics() {
        return bonePhysics;
    }

    public Set<String> getDisablePhysicsBones() {
        return raw.disable_physics_bones;
    }

    public boolean isPhysicsFeedbackEnabled() {
        return raw.physics_feedback;
    }

    public List<String> getDefinitionParticleEffects() {
        return raw.particle_effects;
    }

    public List<DynamicBoneTextureSpec> getDynamicBoneTextures() {
        return dynamicBoneTextures;
    }

    /** The texture's real size in pixels, {width, height}; null when it could not be read. */
    public int[] getTexturePixelSize(class_2960 texture) {
        return textureSizes.get(texture);
    }
}
