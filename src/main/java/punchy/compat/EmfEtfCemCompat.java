package punchy.compat;

import punchy.platform.Services;

/**
 * With an entity model replacement mod installed, the chest a proxy draws may not match the chest a pack
 * models, so the proxy's physics stays off.
 */
public final class EmfEtfCemCompat {
    private EmfEtfCemCompat() {
    }

    public enum ProxyPhysicsTarget {
        CHEST
    }

    public static boolean disableProxyPhysics(ProxyPhysicsTarget target) {
        // Every target gets the same answer; it is false when there is no platform service.
        return Services.PLATFORM != null && (Services.PLATFORM.isModLoaded("entity_model_features") || Services.PLATFORM.isModLoaded("cem"));
    }
}
