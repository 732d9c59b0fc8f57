package punchy.client.animation;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import punchy.client.animation.data.AnimationClip;
import punchy.config.PunchyConfig;
import punchy.config.PunchyTuningConfig;

/**
 * The clips loaded from resource packs, the shared first-person pose player and the hand whose action the
 * playing clip belongs to.
 */
public final class PunchyAnimationManager {
    public static final PoseHandler POSE_HANDLER = new PoseHandler();

    private static final Map<String, AnimationClip> CLIPS = new HashMap<>();
    private static class_1268 sourceHand;

    private PunchyAnimationManager() {
    }

    /** Loads every .json file under animations/ in every namespace; a later pack's clip of a name wins. */
    public static void reload(class_3300 manager) {
        // Cleared first, so clips removed from the packs do not survive a reload.
        CLIPS.clear();
        for (Map.Entry<class_2960, class_3298> file : manager.method_14488("animations", id -> id.method_12832().endsWith(".json")).entrySet()) {
            try (Reader reader = new InputStreamReader(file.getValue().method_14482(), StandardCharsets.UTF_8)) {
                for (AnimationClip clip : AnimationClip.parseFile(JsonParser.parseReader(reader).getAsJsonObject())) {
                    CLIPS.put(clip.getName(), clip);
                }
            } catch (Exception ignored) {
                // A malformed file contributes no clips; the others still load.
            }
        }
    }

    public static AnimationClip getClip(String name) {
        // A null name never matches a clip.
        return name == null ? null : CLIPS.get(name);
    }

    /** Advances kept play requests, then the pose player. */
    public static void tick() {
        AnimationIntentCoordinator.tick();
        POSE_HANDLER.tick();
    }

    public static boolean isHandBlacklisted(class_310 client, class_1268 hand) {
        return client != null && client.field_1724 != null && PunchyConfig.isHandBlacklisted(client.field_1724, hand);
    }

    public static void setSourceHand(class_310 client, class_1268 hand) {
        sourceHand = hand;
    }

    public static void clearSourceHand() {
        sourceHand = null;
    }

    public static class_1268 getSourceHand() {
        return sourceHand;
    }

    /**
     * The clip of that name for the hand: its preferred mix variant (name.option) when one is loaded, else
     * the plain clip; none for a blacklisted hand.
     */
    public static AnimationClip resolveHandedClip(String name, class_310 client, class_1268 hand, String preferredOption) {
        if (isHandBlacklisted(client, hand)) {
            return null;
        }
        // For example, name "use_trident" with option "sweep" tries "use_trident.sweep" first.
        AnimationClip variant = preferredOption == null ? null : getClip(name + "." + preferredOption);
        return variant != null ? variant : getClip(name);
    }

    public static boolean isDualHandedActive(class_310 client, AnimationClip clip, float time) {
        return client != null && client.field_1724 != null && isDualHandedActive(clip, time);
    }

    /** A clip is dual-handed while both arm bones are animated at that time. */
    public static boolean isDualHandedActive(AnimationClip clip, float time) {
        // Both arm bones must lie within their keyframe spans; a clip with only one arm bone is
        // never dual-handed.
        return clip != null && clip.isBoneAnimatedAt(PoseHandler.RIGHT_ARM, time) && clip.isBoneAnimatedAt(PoseHandler.LEFT_ARM, time);
    }

    /** The arm the hand is on now: the main hand is on the player's main arm. */
    public static class_1306 getUseArm(class_310 client, class_1268 hand) {
        class_1306 main = client.field_1724.method_6068();
        if (hand == class_1268.field_5808) {
            return main;
        }
        // The off hand is on the arm opposite the main arm.
        return main == class_1306.field_6183 ? class_1306.field_6182 : class_1306.field_6183;
    }

    public static float clipSpeedMultiplier(AnimationClip clip) {
        // Speed is tuned by base name, so every mix variant of a clip shares one speed.
        return clip == null ? 1.0f : PunchyTuningConfig.getClipSpeed(clip.getBaseName());
    }

    public static boolean isClipNamed(AnimationClip clip, String name) {
        // Compares base names, so a mix variant matches its plain name.
        return clip != null && clip.getBaseName().equals(name);
    }

    /** While a dual-handed clip of the other hand plays, the custom renderer draws this hand too. */
    public static boolean shouldKeepBlacklistedOppositeHandForDualHanded(class_310 client, class_1268 hand) {
        // This applies only to the hand other than the clip's source hand. It uses the clip's tick
        // time, not the partial time.
        return sourceHand != null && sourceHand != hand && POSE_HANDLER.isPlaying()
            && isDualHandedActive(client, POSE_HANDLER.getCurrentClip(), POSE_HANDLER.getCurrentTime());
    }
}
