// Stand-in for the game's RenderLayer (intermediary class_1921): a named way of drawing one texture; equal
// layers share a buffer.
package net.minecraft;

import java.util.Objects;

public final class class_1921 {
    private final String name;
    private final class_2960 texture;

    private class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    /** The textured layer entity models are drawn with. */
    public static class_1921 method_23580(class_2960 texture) {
        return new class_1921("entity_textured", texture);
    }

    /** The plain emissive layer: full bright, translucent. */
    public static class_1921 method_42600(class_2960 texture) {
        return new class_1921("entity_emissive", texture);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1921 layer && layer.name.equals(name) && Objects.equals(layer.texture, texture);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return name + "(" + texture + ")";
    }
}
