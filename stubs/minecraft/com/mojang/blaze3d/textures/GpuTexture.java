// Stand-in for blaze3d's GpuTexture: a texture on the GPU, known here by its label.
package com.mojang.blaze3d.textures;

public class GpuTexture {
    private final String label;

    public GpuTexture(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
