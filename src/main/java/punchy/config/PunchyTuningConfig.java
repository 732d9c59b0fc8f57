package punchy.config;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Per-item tuning, read from punchy-tuning.json in the config directory: custom animation entries by
 * action and the mix option clips are resolved with, bone physics and particle emitters, and per-clip
 * speeds.
 */
public final class PunchyTuningConfig {
    private static Values values = new Values();

    private PunchyTuningConfig() {
    }

    /** Field names are the JSON keys; items are keyed by item id. */
    static final class Values {
        /**
         * Empty maps are the defaults, but a JSON null still leaves these null, hence the null
         * checks below.
         */
        Map<String, ItemTuning> items = Map.of();
        Map<String, Float> clip_speeds = Map.of();
    }

    static final class ItemTuning {
        String mix_preferred_option;
        Map<String, CustomAnimationEntry> animations = Map.of();
        JsonElement bone_physics;
        List<String> particle_emitters;
    }

    /** One configured animation of an item for one action. */
    public static final class CustomAnimationEntry {
        /** Clip name; when it does not resolve, the action's own clip is played with these settings. */
        public String clip;
        /**
         * A speed of 0 or below is treated as 1 when the clip is played.
         */
        public float speed = 1.0f;
        /** Variant of the clip to prefer, as in clip_name.option. */
        public String mix_preferred_option;
        @SerializedName("custom_flags")
        public CustomFlags customFlags;
        /** Bones whose subtree drops hand physics while this entry plays; replaces the definition's list. */
        public List<String> disable_physics_bones;
    }

    /** Behaviour switches a playing entry sets for the rest of the first-person motion. */
    public static final class CustomFlags {
        public boolean disable_sprint_swing;
    }

    public static void load(Path configDir) {
        values = PunchyConfig.read(configDir.resolve("punchy-tuning.json"), Values.class, new Values());
    }

    private static ItemTuning tuning(class_1799 stack) {
        // A null or empty stack has no tuning, so every getter below returns null or an empty map
        // for it.
        if (stack == null || stack.method_7960() || values.items == null) {
            return null;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? null : values.items.get(id.toString());
    }

    public static String getMixPreferredOptionForStack(class_1799 stack) {
        ItemTuning tuning = tuning(stack);
        return tuning == null ? null : tuning.mix_preferred_option;
    }

    public static CustomAnimationEntry getEntry(class_1799 stack, String action) {
        ItemTuning tuning = tuning(stack);
        return tuning == null || tuning.animations == null ? null : tuning.animations.get(action);
    }

    /** Every configured entry of the stack, by action. */
    public static Map<String, CustomAnimationEntry> getEntries(class_1799 stack) {
        ItemTuning tuning = tuning(stack);
        // The config's own map is returned, not a copy. With no entries it is an unmodifiable
        // empty map.
        return tuning == null || tuning.animations == null ? Map.of() : tuning.animations;
    }

    /** Raw bone physics JSON configured for the stack, merged by the renderer onto its definition's. */
    public static JsonElement getBonePhysics(class_1799 stack) {
        ItemTuning tuning = tuning(stack);
        return tuning == null ? null : tuning.bone_physics;
    }

    public static List<String> getParticleEmitters(class_1799 stack) {
        ItemTuning tuning = tuning(stack);
        return tuning == null ? null : tuning.particle_emitters;
    }

    /** Speed factor configured for a clip name; 1 when none. */
    public static float getClipSpeed(String clipName) {
        Float speed = values.clip_speeds == null ? null : values.clip_speeds.get(clipName);
        // A speed of 0 or below is ignored; for example, 0.5 halves a clip's speed, while -1 gives
        // 1.
        return speed == null || speed <= 0.0f ? 1.0f : speed;
    }
}
