package punchy.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import example.Host;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PunchyConfigTest {
    @Test
    void defaultsWhenAbsentOrMalformed(@TempDir Path config) throws IOException {
        PunchyConfig.load(config);
        assertTrue(PunchyConfig.isModEnabled() && PunchyConfig.enableCustomWalk() && PunchyConfig.enableSprintArmSwing());
        assertFalse(PunchyConfig.isInteractiveStuffCompatEnabled());
        Files.writeString(config.resolve("punchy.json"), "{\"mod_enabled\": fals");
        PunchyConfig.load(config);
        assertTrue(PunchyConfig.isModEnabled());
    }

    @Test
    void handIsBlacklistedWhenItsStackIs(@TempDir Path config) throws IOException {
        Files.writeString(config.resolve("punchy.json"), "{\"mod_enabled\": false, \"blacklisted_items\": [\"minecraft:trident\"]}");
        PunchyConfig.load(config);
        assertFalse(PunchyConfig.isModEnabled());
        class_746 player = new class_746(null);
        player.setStackInHand(class_1268.field_5808, new class_1799(Host.TRIDENT));
        player.setStackInHand(class_1268.field_5810, new class_1799(Host.STICK));
        assertTrue(PunchyConfig.isHandBlacklisted(player, class_1268.field_5808));
        assertFalse(PunchyConfig.isHandBlacklisted(player, class_1268.field_5810));
        assertFalse(PunchyConfig.isItemBlacklisted(class_1799.field_8037));
    }
}
