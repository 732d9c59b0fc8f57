package punchy.client;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;
import net.minecraft.class_3300;

import punchy.platform.Services;
import punchy.util.ResourceLocationCompat;

/**
 * Client entrypoint: registers the end-of-tick handler and the resource reload listener through the
 * platform services.
 */
public class PunchyClient implements ClientModInitializer {
    public static final String MOD_ID = "punchy";

    @Override
    public void onInitializeClient() {
        Services.PLATFORM.registerClientTickEnd(PunchyClient::onEndTick);
        Services.PLATFORM.registerReloadListener(ResourceLocationCompat.fromNamespaceAndPath(MOD_ID, "animations"), PunchyClient::onReload);
    }

    private static void onEndTick(class_310 client) {
    }

    private static void onReload(class_3300 manager) {
    }
}
