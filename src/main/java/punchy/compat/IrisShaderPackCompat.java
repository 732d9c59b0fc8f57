package punchy.compat;

import punchy.platform.Services;

/**
 * Asks the shader mod, through its public API, whether a shader pack is in use. The API is reached
 * reflectively, so the mod runs without the shader mod.
 */
public final class IrisShaderPackCompat {
    private static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";

    private IrisShaderPackCompat() {
    }

    /** True or false as the shader mod answers; null when it is absent or cannot be asked. */
    public static Boolean queryShaderPackInUse() {
        if (Services.PLATFORM == null || !Services.PLATFORM.isModLoaded("iris")) {
            return null;
        }
        try {
            Class<?> api = Class.forName(IRIS_API);
            // getInstance is static, so it is invoked with a null receiver. Any answer that is not
            // a Boolean gives null.
            Object inUse = api.getMethod("isShaderPackInUse").invoke(api.getMethod("getInstance").invoke(null));
            return inUse instanceof Boolean value ? value : null;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
