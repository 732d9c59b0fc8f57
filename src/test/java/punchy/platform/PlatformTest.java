/*
 * Boots the mod through Host, which runs each client entrypoint listed in fabric.mod.json, then
 * checks what registration left behind: the Fabric client platform service, one end-of-tick
 * handler, one client resources reload listener, and mod-presence answers taken from the loader's
 * installed set.
 */
package punchy.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import example.Host;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3264;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformTest {
    @Test
    void entrypointRegistersWithFabricThroughThePlatform(@TempDir Path config) {
        Host.boot(config);

        assertTrue(Services.PLATFORM instanceof FabricClientPlatform);
        // The event and reload helper are static, and a second boot would add a handler and throw
        // on the duplicate listener id, so this counts on one boot per JVM.
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.handlerCount());
        assertEquals(List.of("punchy:resources"), ResourceManagerHelper.get(class_3264.field_14188).listeners().stream()
            .map(IdentifiableResourceReloadListener::getFabricId).map(Object::toString).toList());
        assertTrue(Services.PLATFORM.isModLoaded("punchy"));
        assertFalse(Services.PLATFORM.isModLoaded("beryl"));
        // This changes the loader singleton and is never undone.
        FabricLoader.getInstance().setInstalled("beryl", true);
        assertTrue(Services.PLATFORM.isModLoaded("beryl"));
    }
}
