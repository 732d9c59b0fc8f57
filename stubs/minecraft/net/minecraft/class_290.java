// Stand-in for the game's VertexFormats (intermediary class_290).
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class class_290 {
    /** position, colour, texture, overlay, light, normal */
    public static final VertexFormat field_1580 = new VertexFormat("position_color_texture_overlay_light_normal");

    private class_290() {
    }
}
