// Stand-in for the game's Identifier (intermediary class_2960): a namespace and a path, compared by value.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        if (!isValid(namespace, path)) {
            // IllegalArgumentException here, where the game throws its InvalidIdentifierException.
            throw new IllegalArgumentException("Invalid id: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** Parses "ns:path" (the namespace defaults to minecraft); null when the text is not a valid id. */
    public static class_2960 method_12829(String id) {
        // Here ":stone" gives null because the namespace is empty, where the game reads it as
        // minecraft:stone.
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        return isValid(namespace, path) ? new class_2960(namespace, path) : null;
    }

    private static boolean isValid(String namespace, String path) {
        return !namespace.isEmpty() && !path.isEmpty() && namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+");
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
