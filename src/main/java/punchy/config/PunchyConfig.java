package punchy.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Main settings, read from punchy.json in the config directory. A missing or unreadable file leaves every
 * default in place.
 */
public final class PunchyConfig {
    static final Gson GSON = new Gson();

    /**
     * Replaced as a whole on each load.
     */
    private static Values values = new Values();

    private PunchyConfig() {
    }

    /** Field names are the JSON keys. */
    static final class Values {
        boolean mod_enabled = true;
        boolean enable_custom_walk = true;
        boolean enable_sprint_arm_swing = true;
        boolean interactive_stuff_compat = false;
        /** Item ids that keep vanilla rendering and use animations. */
        List<String> blacklisted_items = List.of();
    }

    public static void load(Path configDir) {
        // A fresh Values is built for each load, so no earlier file's values carry over.
        values = read(configDir.resolve("punchy.json"), Values.class, new Values());
    }

    static <T> T read(Path file, Class<T> type, T defaults) {
        if (!Files.isRegularFile(file)) {
            return defaults;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            // Keys absent from the JSON keep the field initialisers' defaults, but an explicit
            // JSON null sets the field to null.
            T read = GSON.fromJson(reader, type);
            // An empty file parses to null.
            return read == null ? defaults : read;
        } catch (IOException | JsonParseException e) {
            return defaults;
        }
    }

    public static boolean isModEnabled() {
        return values.mod_enabled;
    }

    public static boolean enableCustomWalk() {
        return values.enable_custom_walk;
    }

    public static boolean enableSprintArmSwing() {
        return values.enable_sprint_arm_swing;
    }

    public static boolean isInteractiveStuffCompatEnabled() {
        return values.interactive_stuff_compat;
    }

    /** Empty stacks are never blacklisted. */
    public static boolean isItemBlacklisted(class_1799 stack) {
        if (stack == null || stack.method_7960() || values.blacklisted_items == null) {
            return false;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // Ids are matched as exact strings.
        return id != null && values.blacklisted_items.contains(id.toString());
    }

    /** A hand is blacklisted when the stack it holds is. */
    public static boolean isHandBlacklisted(class_1657 player, class_1268 hand) {
        return player != null && hand != null && isItemBlacklisted(player.method_5998(hand));
    }
}
