package punchy.platform;

import java.util.ServiceLoader;

import punchy.platform.services.IClientPlatform;

/**
 * Loader-specific services, found through ServiceLoader so common code never names a loader. PLATFORM is
 * null when no implementation is on the classpath.
 */
public final class Services {
    /**
     * Resolved once at class load. Callers must handle null.
     */
    public static final IClientPlatform PLATFORM = load(IClientPlatform.class);

    private Services() {
    }

    private static <T> T load(Class<T> type) {
        // With several implementations present, only the first that ServiceLoader yields is used.
        return ServiceLoader.load(type, Services.class.getClassLoader()).findFirst().orElse(null);
    }
}
