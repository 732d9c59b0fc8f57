/*
 * Finds the display transform (class_804) for a class_1799 in a class_811 context by reading
 * resource pack JSON directly. resolve reads the item definition items/<path>.json and walks its
 * "model" tree with resolveModelId to choose one model id. loadDisplayTransform then reads
 * models/<path>.json and follows "parent" links until a model has a "display" entry for the
 * context. Both reads go through loadPreferredResourceJson, which picks one resource per id with
 * pickPreferredResource and caches the parsed result, misses included. The two caches are static
 * state tied to one class_3300 instance and are emptied whenever resolve sees a different
 * instance.
 */
package punchy.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7923;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.joml.Vector3f;

/**
 * Resolves display transforms from resource pack item definitions and the
 * model JSON (including parents) they point to.
 */
public final class ResourcePackItemTransformResolver {
    /**
     * Parsed item definitions keyed by the items/... resource id. A key mapped to null records a
     * missing or unreadable file, so that file is not read again.
     */
    private static final Map<class_2960, JsonObject> ITEM_DEFINITIONS = new HashMap<>();
    /**
     * Parsed model JSON keyed by the models/... resource id, with the same null-for-miss rule.
     * Parents reached during the parent walk are cached here too.
     */
    private static final Map<class_2960, JsonObject> MODEL_DEFINITIONS = new HashMap<>();
    /**
     * The class_3300 the caches were filled from. resolve compares it by reference, so any new
     * manager instance clears both maps.
     */
    private static class_3300 cachedManager;

    private ResourcePackItemTransformResolver() {
    }

    /**
     * Returns null in each of these cases: the stack is null or method_7960; the context is null;
     * the client or its manager is missing; the item definition has no object "model"; or no
     * transform is found. Callers must supply their own default for null.
     */
    public static class_804 resolve(class_1799 stack, class_811 context) {
        if (stack == null || stack.method_7960() || context == null) {
            return null;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return null;
        }
        class_3300 manager = mc.method_1478();
        if (manager == null) {
            return null;
        }
        // The caches are only valid for the manager they were filled from, so a different instance
        // empties both maps before the lookup.
        if (manager != cachedManager) {
            cachedManager = manager;
            ITEM_DEFINITIONS.clear();
            MODEL_DEFINITIONS.clear();
        }

        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (itemId == null) {
            return null;
        }
        // For an id ns:foo this reads ns:items/foo.json. The models/ prefix is added later, in
        // loadDisplayTransform.
        class_2960 itemDefId = class_2960.method_60655(itemId.method_12836(), "items/" + itemId.method_12832() + ".json");
        JsonObject itemDef = loadPreferredResourceJson(manager, itemDefId, ITEM_DEFINITIONS);
        if (itemDef == null || !itemDef.has("model") || !itemDef.get("model").isJsonObject()) {
            return null;
        }

        class_2960 modelId = resolveModelId(itemDef.getAsJsonObject("model"), stack, context);
        if (modelId == null) {
            return null;
        }
        return loadDisplayTransform(manager, modelId, context);
    }

    /**
     * Walks one node of the item definition tree and returns the first model id it can reach,
     * recursing into nested nodes. Only the display_context select looks at the context.
     * Conditions, range dispatch and other selects pick a branch by document order, and unknown
     * types go to "fallback".
     */
    private static class_2960 resolveModelId(JsonObject node, class_1799 stack, class_811 context) {
        if (node == null) {
            return null;
        }
        String type = getString(node, "type");
        // A leaf node: the "model" string is parsed into an id. A missing string yields null,
        // which lets the enclosing node try its next option.
        if ("minecraft:model".equals(type)) {
            String model = getString(node, "model");
            return model == null ? null : class_2960.method_12829(model);
        }
        // The condition is not evaluated. on_false is tried first, and on_true only when on_false
        // yields nothing; using_item and every other property are handled the same way.
        if ("minecraft:condition".equals(type)) {
            String property = getString(node, "property");
            if ("minecraft:using_item".equals(property)) {
                class_2960 onFalse = resolveBranch(node, "on_false", stack, context);
                if (onFalse != null) {
                    return onFalse;
                }
                return resolveBranch(node, "on_true", stack, context);
            }
            class_2960 onFalse = resolveBranch(node, "on_false", stack, context);
            if (onFalse != null) {
                return onFalse;
            }
            return resolveBranch(node, "on_true", stack, context);
        }
        // Entries are tried in array order, and the first entry whose nested model resolves wins,
        // whatever its threshold. Non-object entries or models are skipped, and "fallback" is used
        // only when no entry resolves.
        if ("minecraft:range_dispatch".equals(type)) {
            JsonArray entries = node.getAsJsonArray("entries");
            if (entries != null) {
                for (JsonElement entryEl : entries) {
                    if (!entryEl.isJsonObject()) {
                        continue;
                    }
                    JsonObject entry = entryEl.getAsJsonObject();
                    if (!entry.has("model") || !entry.get("model").isJsonObject()) {
                        continue;
                    }
                    class_2960 resolved = resolveModelId(entry.getAsJsonObject("model"), stack, context);
                    if (resolved != null) {
                        return resolved;
                    }
                }
            }
            return resolveFallback(node, stack, context);
        }
        if ("minecraft:select".equals(type)) {
            String property = getString(node, "property");
            // A select without a property string goes straight to its fallback.
            if (property == null) {
                return resolveFallback(node, stack, context);
            }
            // Cases are matched against the context's string name, for example "gui". The first
            // matching case with an object model is resolved and its result returned, even if that
            // result is null, so later matching cases are not tried.
            if ("minecraft:display_context".equals(property)) {
                String contextName = toDisplayContextName(context);
                JsonArray cases = node.getAsJsonArray("cases");
                if (cases != null) {
                    for (JsonElement caseEl : cases) {
                        if (!caseEl.isJsonObject()) {
                            continue;
                        }
                        JsonObject caseObj = caseEl.getAsJsonObject();
                        if (!matchesDisplayContext(caseObj.get("when"), contextName)) {
                            continue;
                        }
                        if (caseObj.has("model") && caseObj.get("model").isJsonObject()) {
                            return resolveModelId(caseObj.getAsJsonObject("model"), stack, context);
                        }
                    }
                }
                return resolveFallback(node, stack, context);
            }
            // Component selects, and selects on any other property, are not evaluated; only the
            // node's fallback is followed.
            if ("minecraft:component".equals(property)) {
                return resolveFallback(node, stack, context);
            }
        }
        return resolveFallback(node, stack, context);
    }

    /**
     * Resolves the node's "fallback" object. When it is absent or not an object, the result is
     * null and that branch of the walk ends.
     */
    private static class_2960 resolveFallback(JsonObject node, class_1799 stack, class_811 context) {
        if (node == null || !node.has("fallback") || !node.get("fallback").isJsonObject()) {
            return null;
        }
        return resolveModelId(node.getAsJsonObject("fallback"), stack, context);
    }

    /**
     * Same as resolveFallback but for any key; used for the on_true and on_false branches of a
     * condition.
     */
    private static class_2960 resolveBranch(JsonObject node, String branchKey, class_1799 stack, class_811 context) {
        if (node == null || branchKey == null || !node.has(branchKey) || !node.get(branchKey).isJsonObject()) {
            return null;
        }
        return resolveModelId(node.getAsJsonObject(branchKey), stack, context);
    }

    /**
     * A "when" value matches as a single string equal to the context name, or as an array
     * containing that string. Non-string array members are skipped, and any other shape never
     * matches.
     */
    private static boolean matchesDisplayContext(JsonElement whenElement, String contextName) {
        if (whenElement == null || contextName == null) {
            return false;
        }
        if (whenElement.isJsonPrimitive()) {
            return contextName.equals(whenElement.getAsString());
        }
        if (whenElement.isJsonArray()) {
            for (JsonElement element : whenElement.getAsJsonArray()) {
                if (element != null && element.isJsonPrimitive() && contextName.equals(element.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Produces the key used both for select cases and for the model "display" object, so the two
     * lookups agree. The eight listed constants get fixed names; any other constant uses its
     * lower-cased enum name.
     */
    private static String toDisplayContextName(class_811 context) {
        return switch (context) {
            case field_4321 -> "firstperson_lefthand";
            case field_4323 -> "thirdperson_lefthand";
            case field_4322 -> "firstperson_righthand";
            case field_4320 -> "thirdperson_righthand";
            case field_4319 -> "fixed";
            case field_4316 -> "head";
            case field_4318 -> "ground";
            case field_4317 -> "gui";
            default -> context.name().toLowerCase(Locale.ROOT);
        };
    }

    /**
     * Recursive parent walk: the nearest model in the chain that defines a display entry for the
     * context wins, so a child overrides its parent. A model id ns:item/foo maps to
     * ns:models/item/foo.json.
     */
    private static class_804 loadDisplayTransform(class_3300 manager, class_2960 modelId, class_811 context) {
        class_2960 modelResId = class_2960.method_60655(modelId.method_12836(), "models/" + modelId.method_12832() + ".json");
        JsonObject modelJson = loadPreferredResourceJson(manager, modelResId, MODEL_DEFINITIONS);
        if (modelJson == null) {
            return null;
        }

        class_804 direct = parseDisplayTransform(modelJson, context);
        if (direct != null) {
            return direct;
        }

        // When this model has no display entry, the walk continues with the parent if it is a
        // non-blank, parsable id. A model with no parent ends the walk with null.
        String parent = getString(modelJson, "parent");
        if (parent == null || parent.isBlank()) {
            return null;
        }
        class_2960 parentId = class_2960.method_12829(parent);
        // A parent naming the model itself would recurse forever, so the walk stops there.
        if (parentId == null || parentId.equals(modelId)) {
            return null;
        }
        return loadDisplayTransform(manager, parentId, context);
    }

    /**
     * Reads display.<context> and builds the transform from its rotation, translation and scale
     * arrays. A missing entry returns null, so loadDisplayTransform keeps climbing to the parent.
     */
    private static class_804 parseDisplayTransform(JsonObject modelJson, class_811 context) {
        if (modelJson == null || context == null || !modelJson.has("display") || !modelJson.get("display").isJsonObject()) {
            return null;
        }
        JsonObject display = modelJson.getAsJsonObject("display");
        String key = toDisplayContextName(context);
        if (!display.has(key) || !display.get(key).isJsonObject()) {
            return null;
        }
        JsonObject entry = display.getAsJsonObject(key);
        Vector3f rotation = readVec3(entry, "rotation", new Vector3f());
        // The JSON translation is divided by 16; for example [0, 3.2, 0] becomes [0, 0.2, 0].
        // Rotation is passed through unchanged.
        Vector3f translation = readVec3(entry, "translation", new Vector3f()).mul(1.0f / 16.0f);
        // A missing scale defaults to 1 on each axis, while a missing rotation or translation
        // defaults to zero.
        Vector3f scale = readVec3(entry, "scale", new Vector3f(1.0f, 1.0f, 1.0f));
        return new class_804(rotation, translation, scale);
    }

    /**
     * Looks up or parses one JSON object per id and memoises it in the given cache. A missing
     * resource, an empty list, no chosen resource, a read error or non-object JSON each store null
     * and return null.
     */
    private static JsonObject loadPreferredResourceJson(class_3300 manager, class_2960 id, Map<class_2960, JsonObject> cache) {
        if (manager == null || id == null) {
            return null;
        }
        // Uses containsKey rather than get, so stored nulls count as hits and failed ids are not
        // retried until the caches are cleared.
        if (cache.containsKey(id)) {
            return cache.get(id);
        }
        try {
            List<class_3298> stack = manager.method_14489(id);
            if (stack == null || stack.isEmpty()) {
                cache.put(id, null);
                return null;
            }
            class_3298 preferred = pickPreferredResource(stack);
            if (preferred == null) {
                cache.put(id, null);
                return null;
            }
            // No charset is passed, so the reader uses the platform default; try-with-resources
            // closes it.
            try (InputStreamReader reader = new InputStreamReader(preferred.method_14482())) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                cache.put(id, json);
                return json;
            }
        } catch (Exception ignored) {
            cache.put(id, null);
            return null;
        }
    }

    /**
     * Scans the list from its end and returns the first non-null resource whose pack id fails
     * isFaPlayerPack. If every non-null resource passes that test, it returns the last non-null
     * one instead. For example, [A, B] with only B passing returns A, and [A, B] with both passing
     * returns B.
     */
    private static class_3298 pickPreferredResource(List<class_3298> stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        class_3298 fallback = null;
        for (int i = stack.size() - 1; i >= 0; i--) {
            class_3298 resource = stack.get(i);
            if (resource == null) {
                continue;
            }
            if (fallback == null) {
                fallback = resource;
            }
            String packId = resource.method_14480();
            if (!isFaPlayerPack(packId)) {
                return resource;
            }
        }
        return fallback;
    }

    /**
     * Case-insensitive substring test on the pack id. A null id never matches, so such a resource
     * can be returned straight away.
     */
    private static boolean isFaPlayerPack(String packId) {
        return packId != null && packId.toLowerCase(Locale.ROOT).contains("faplayer");
    }

    /**
     * Reads the first three numbers of an array. A missing key, a non-array or fewer than three
     * entries yields the given default, and extra entries are ignored.
     */
    private static Vector3f readVec3(JsonObject obj, String key, Vector3f fallback) {
        if (obj == null || key == null || !obj.has(key) || !obj.get(key).isJsonArray()) {
            return fallback;
        }
        JsonArray array = obj.getAsJsonArray(key);
        if (array.size() < 3) {
            return fallback;
        }
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    /**
     * Returns a primitive field as a string, with numbers and booleans converted. Returns null
     * when the field is absent or not a primitive.
     */
    private static String getString(JsonObject obj, String key) {
        if (obj == null || key == null || !obj.has(key) || !obj.get(key).isJsonPrimitive()) {
            return null;
        }
        return obj.get(key).getAsString();
    }
}
