/*
 * Builds a class_2960 from a namespace and path, keeping callers on one static factory.
 */
package punchy.util;

import net.minecraft.class_2960;

public final class ResourceLocationCompat {
    private ResourceLocationCompat() {}

    public static class_2960 fromNamespaceAndPath(final String namespace, final String path) {
        return class_2960.method_60655(namespace, path);
    }
}
