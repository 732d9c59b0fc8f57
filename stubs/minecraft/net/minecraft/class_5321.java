// Stand-in for the game's RegistryKey (intermediary class_5321): a registry id and a value id.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    public static <T> class_5321<T> of(String registry, String value) {
        // Both ids always take the minecraft namespace; the game's method takes a full identifier.
        return new class_5321<>(class_2960.method_60655("minecraft", registry), class_2960.method_60655("minecraft", value));
    }
}
