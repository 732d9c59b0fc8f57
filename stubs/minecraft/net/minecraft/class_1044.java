// Stand-in for the game's AbstractTexture (intermediary class_1044): sampling settings and its GPU texture.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

public class class_1044 {
    private final GpuTexture texture;
    public class_9851 filter = class_9851.field_52395;
    public boolean mipmap;
    public boolean clamp;

    public class_1044(class_2960 id) {
        this.texture = new GpuTexture(id.toString());
    }

    public void method_65923(class_9851 filter, boolean mipmap) {
        this.filter = filter;
        this.mipmap = mipmap;
    }

    public void method_65924(boolean clamp) {
        this.clamp = clamp;
    }

    public GpuTexture method_68004() {
        return texture;
    }
}
