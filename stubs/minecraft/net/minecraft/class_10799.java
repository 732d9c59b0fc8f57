// Stand-in for the game's RenderPipelines (intermediary class_10799).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    /** the entity pipeline used when no own pipeline can be made */
    public static final RenderPipeline field_56907 = RenderPipeline.builder().withLocation("pipeline/entity").build();

    private class_10799() {
    }
}
