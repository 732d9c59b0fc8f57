// Stand-in for blaze3d's RenderSystem: keeps the texture bound to each shader sampler.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

public final class RenderSystem {
    private static final GpuTexture[] SHADER_TEXTURES = new GpuTexture[12];

    private RenderSystem() {
    }

    public static void setShaderTexture(int unit, GpuTexture texture) {
        SHADER_TEXTURES[unit] = texture;
    }
}
