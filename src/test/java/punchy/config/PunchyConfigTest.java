/*
 * Checks the static config loaded from punchy.json in a given directory. With no file, or a file
 * that fails to parse, the defaults apply. The blacklist works per item stack and per hand. A
 * disabled mod leaves the bow's vanilla use state alone. Each load replaces the static state, so
 * every test loads its own file before asserting.
 */
package punchy.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import example.Host;
import net.minecraft.class_10468;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_811;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PunchyConfigTest {
    @Test
    void defaultsWhenAbsentOrMalformed(@TempDir Path config) throws IOException {
        PunchyConfig.load(config);
        assertTrue(PunchyConfig.isModEnabled() && PunchyConfig.enableCustomWalk() && PunchyConfig.enableSprintArmSwing());
        assertFalse(PunchyConfig.isInteractiveStuffCompatEnabled());
        // Truncated JSON: the load must still succeed, and the mod stays enabled by default.
        Files.writeString(config.resolve("punchy.json"), "{\"mod_enabled\": fals");
        PunchyConfig.load(config);
        assertTrue(PunchyConfig.isModEnabled());
    }

    @Test
    void handIsBlacklistedWhenItsStackIs(@TempDir Path config) throws IOException {
        Files.writeString(config.resolve("punchy.json"), "{\"mod_enabled\": false, \"blacklisted_items\": [\"minecraft:trident\"]}");
        PunchyConfig.load(config);
        assertFalse(PunchyConfig.isModEnabled());
        // A player created with a null world is enough here, since only its hand stacks are read.
        class_746 player = new class_746(null);
        player.setStackInHand(class_1268.field_5808, new class_1799(Host.TRIDENT));
        player.setStackInHand(class_1268.field_5810, new class_1799(Host.STICK));
        assertTrue(PunchyConfig.isHandBlacklisted(player, class_1268.field_5808));
        assertFalse(PunchyConfig.isHandBlacklisted(player, class_1268.field_5810));
        // An empty stack is never blacklisted, even with a blacklist present.
        assertFalse(PunchyConfig.isItemBlacklisted(class_1799.field_8037));
    }

    @Test
    void disabledModLeavesTheBowsUseToTheGame(@TempDir Path config) throws IOException {
        Files.writeString(config.resolve("punchy.json"), "{\"mod_enabled\": false}");
        class_310 client = Host.boot(config);
        Host.reload(client);
        class_1799 bow = new class_1799(Host.BOW);
        client.field_1724.setStackInHand(class_1268.field_5808, bow);
        Host.tick(client, 1);
        Host.startUsing(client, class_1268.field_5808);
        Host.tick(client, 1);
        // With the mod disabled, the use property reports the bow as in use one tick after use
        // starts. UsePropertyMaskingTest expects false at that same point when the mod is enabled.
        assertTrue(new class_10468().method_65638(bow, client.field_1687, client.field_1724, 0, class_811.field_4322));
    }
}
