// Stand-in for blaze3d's BlendFunction.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
    ADDITIVE, TRANSLUCENT
}
