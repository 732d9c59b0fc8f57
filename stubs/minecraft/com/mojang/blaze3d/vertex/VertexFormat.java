// Stand-in for blaze3d's VertexFormat, known here by its name.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Draw mode. */
    public enum class_5596 {
        /** quads */
        field_27382
    }
}
