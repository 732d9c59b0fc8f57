/*
 * Reads Bedrock animation JSON into immutable clips and samples them. parseFile walks the
 * "animations" object and parse turns each entry into a map from bone to its "rotation" and
 * "position" keyframe lists, plus a flat list of particle events. When no "animation_length" is
 * given, the length falls back to the latest keyframe time of any channel. Sampling searches the
 * time-sorted keyframes for the pair around the time and blends them. Each sample returns a new
 * vector, which callers such as the pose player then mirror or scale in place.
 */
package punchy.client.animation.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

/**
 * One Bedrock-format animation: per-bone rotation (degrees) and position (model pixels) keyframes, sampled
 * with linear interpolation. Before the first keyframe a channel holds its first value, after the last its
 * last value.
 */
public final class AnimationClip {
    private final String name;
    /**
     * Length in seconds; the pose player advances its time by speed / 20 each tick and compares it
     * with this value.
     */
    private final float length;
    private final boolean looping;
    /**
     * Set only when "loop" is the string "hold_on_last_frame". Looping needs a JSON boolean, so
     * the two flags are never both true, and the string "true" sets neither.
     */
    private final boolean holdOnLastFrame;
    /**
     * Bone name to channel name ("rotation" or "position") to keyframes sorted by time. A channel
     * is stored only when it has at least one keyframe, so frames.get(0) and the last frame always
     * exist where they are read.
     */
    private final Map<String, Map<String, List<Keyframe>>> bones;
    private final List<ParticleEvent> particleEvents;

    /**
     * The value is in degrees for rotation and in model pixels for position.
     */
    private record Keyframe(float time, Vector3f value) {
    }

    /** A particle effect the clip emits at the locator bone when its time passes. */
    public record ParticleEvent(float time, String effect, String locator) {
    }

    private AnimationClip(String name, float length, boolean looping, boolean holdOnLastFrame, Map<String, Map<String, List<Keyframe>>> bones,
                          List<ParticleEvent> particleEvents) {
        this.name = name;
        this.length = length;
        this.looping = looping;
        this.holdOnLastFrame = holdOnLastFrame;
        this.bones = bones;
        this.particleEvents = particleEvents;
    }

    /**
     * Parses every animation of a Bedrock animation file. Keys drop their "animation." prefix, so
     * "animation.use_trident" is the clip "use_trident".
     */
    public static List<AnimationClip> parseFile(JsonObject root) {
        List<AnimationClip> clips = new ArrayList<>();
        // A file without an "animations" object gives an empty list rather than an error.
        if (!root.has("animations") || !root.get("animations").isJsonObject()) {
            return clips;
        }
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
            if (entry.getValue().isJsonObject()) {
                String key = entry.getKey();
                // Only the prefix is removed, so "animation.use_trident.sweep" becomes
                // "use_trident.sweep", whose base name is "use_trident".
                clips.add(parse(key.startsWith("animation.") ? key.substring("animation.".length()) : key, entry.getValue().getAsJsonObject()));
            }
        }
        return clips;
    }

    private static AnimationClip parse(String name, JsonObject json) {
        JsonElement loop = json.get("loop");
        boolean hold = loop != null && loop.isJsonPrimitive() && "hold_on_last_frame".equals(loop.getAsString());
        boolean looping = loop != null && loop.isJsonPrimitive() && loop.getAsJsonPrimitive().isBoolean() && loop.getAsBoolean();
        Map<String, Map<String, List<Keyframe>>> bones = new LinkedHashMap<>();
        float lastKeyframe = 0.0f;
        if (json.has("bones") && json.get("bones").isJsonObject()) {
            for (Map.Entry<String, JsonElement> bone : json.getAsJsonObject("bones").entrySet()) {
                Map<String, List<Keyframe>> channels = new LinkedHashMap<>();
                for (String channel : List.of("rotation", "position")) {
                    // A bone whose value is not an object gets no channels, yet it is still
                    // recorded with an empty map.
                    JsonElement value = bone.getValue().isJsonObject() ? bone.getValue().getAsJsonObject().get(channel) : null;
                    List<Keyframe> frames = keyframes(value);
                    if (!frames.isEmpty()) {
                        channels.put(channel, frames);
                        // Tracks the latest keyframe over all channels; it becomes the length when
                        // "animation_length" is absent.
                        lastKeyframe = Math.max(lastKeyframe, frames.get(frames.size() - 1).time());
                    }
                }
                // An empty channel map makes sample return null and isBoneAnimatedAt return false
                // for that bone.
                bones.put(bone.getKey(), channels);
            }
        }
        List<ParticleEvent> events = new ArrayList<>();
        if (json.has("particle_effects") && json.get("particle_effects").isJsonObject()) {
            for (Map.Entry<String, JsonElement> event : json.getAsJsonObject("particle_effects").entrySet()) {
                JsonElement value = event.getValue();
                // A time key may hold one effect object or an array of them, and each becomes its
                // own event at that time.
                for (JsonElement effect : value.isJsonArray() ? value.getAsJsonArray() : List.of(value)) {
                    JsonObject object = effect.getAsJsonObject();
                    // The key is the event time in seconds. A key that is not a number throws
                    // here, and the reload loop then drops the whole file.
                    events.add(new ParticleEvent(Float.parseFloat(event.getKey()), object.get("effect").getAsString(),
                        object.has("locator") ? object.get("locator").getAsString() : null));
                }
            }
        }
        // Example: keyframes at 0.0 and 0.75 with no explicit length give a length of 0.75. A clip
        // with only constant channels gets a length of 0.
        float length = json.has("animation_length") ? json.get("animation_length").getAsFloat() : lastKeyframe;
        return new AnimationClip(name, length, looping, hold, bones, events);
    }

    /** A channel is one constant vector, or an object of "time": vector keyframes. */
    private static List<Keyframe> keyframes(JsonElement value) {
        List<Keyframe> frames = new ArrayList<>();
        if (value == null) {
            return frames;
        }
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> frame : value.getAsJsonObject().entrySet()) {
                frames.add(new Keyframe(Float.parseFloat(frame.getKey()), vector(frame.getValue())));
            }
            // JSON key order says nothing about time, so the sort is what lets sample scan forward
            // and isBoneAnimatedAt treat the first and last entries as the time span.
            frames.sort(Comparator.comparing(Keyframe::time));
        } else {
            // A constant becomes a single keyframe at time 0, so sample returns it at every time.
            frames.add(new Keyframe(0.0f, vector(value)));
        }
        return frames;
    }

    private static Vector3f vector(JsonElement value) {
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            // Takes the first three elements and ignores any further ones.
            return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
        }
        float scalar = value.getAsFloat();
        // A single number applies to all three axes, so 15 becomes (15, 15, 15).
        return new Vector3f(scalar, scalar, scalar);
    }

    public String getName() {
        return name;
    }

    /** The name without a mix variant: "use_trident.sweep" has the base name "use_trident". */
    public String getBaseName() {
        // The split is at the first dot, so "a.b.c" has the base name "a".
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public float getLength() {
        return length;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isHoldOnLastFrame() {
        return holdOnLastFrame;
    }

    /** The particle events whose time lies in [from, to). */
    public List<ParticleEvent> particleEventsBetween(float from, float to) {
        // The range is half-open, so back-to-back tick windows such as [0.45, 0.5) and [0.5, 0.55)
        // fire an event at 0.5 exactly once.
        return particleEvents.stream().filter(event -> event.time() >= from && event.time() < to).toList();
    }

    /** Rotation in degrees at the time, or null when the bone has no rotation keyframes. */
    public Vector3f sampleRotation(String bone, float time) {
        return sample(bone, "rotation", time);
    }

    /** Position offset in model pixels at the time, or null when the bone has no position keyframes. */
    public Vector3f samplePosition(String bone, float time) {
        return sample(bone, "position", time);
    }

    /** True while the time lies within the span of the bone's keyframes. */
    public boolean isBoneAnimatedAt(String bone, float time) {
        Map<String, List<Keyframe>> channels = bones.get(bone);
        if (channels == null) {
            return false;
        }
        for (List<Keyframe> frames : channels.values()) {
            // The bounds are inclusive, so a single-keyframe channel counts as animated only at
            // exactly its own time.
            if (time >= frames.get(0).time() && time <= frames.get(frames.size() - 1).time()) {
                return true;
            }
        }
        return false;
    }

    private Vector3f sample(String bone, String channel, float time) {
        Map<String, List<Keyframe>> channels = bones.get(bone);
        List<Keyframe> frames = channels == null ? null : channels.get(channel);
        if (frames == null) {
            return null;
        }
        Keyframe previous = frames.get(0);
        if (time <= previous.time()) {
            // Returns a copy, so callers that scale or mirror the result leave the keyframe
            // unchanged.
            return new Vector3f(previous.value());
        }
        // Example: keyframes (0, 0, 0) at 0 and (90, 0, 0) at 1, sampled at 0.25, give t = 0.25
        // and (22.5, 0, 0). The scan reaches this point only when time is above previous.time and
        // at most next.time, so the divisor is always positive, even for two keys that parse to
        // the same time.
        for (Keyframe next : frames) {
            if (time <= next.time()) {
                float t = (time - previous.time()) / (next.time() - previous.time());
                return new Vector3f(previous.value()).lerp(next.value(), t);
            }
            previous = next;
        }
        // Past the last keyframe the channel holds the last value.
        return new Vector3f(previous.value());
    }
}
