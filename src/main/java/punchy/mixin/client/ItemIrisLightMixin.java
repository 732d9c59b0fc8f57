/*
 * Mixes IrisItemLightProviderCompat into class_1792 and exposes its methods with the punchy$
 * prefix. Light emission is the larger of two values: the block-state emission for block items,
 * and the model-part emission from ModelPartsSystem capped at 15. The light colour is always
 * white.
 */
package punchy.mixin.client;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Implements;
import org.spongepowered.asm.mixin.Interface;
import org.spongepowered.asm.mixin.Mixin;

import punchy.client.modelparts.ModelPartsSystem;
import punchy.compat.iris.IrisItemLightProviderCompat;

@Mixin(net.minecraft.class_1792.class)
@Implements(@Interface(iface = IrisItemLightProviderCompat.class, prefix = "punchy$"))
public class ItemIrisLightMixin {

    /**
     * Cap applied to the model emission before it is compared with the block value.
     */
    private static final int MAX_MODEL_EMISSION = 15;
    private static final Vector3f DEFAULT_COLOR = new Vector3f(1f, 1f, 1f);

    public int punchy$getLightEmission(net.minecraft.class_1657 player, net.minecraft.class_1799 stack) {
        int vanilla = getVanillaEmission(stack);
        int model = getModelWorldEmission(player, stack);
        // Example: a block value of 0 and a model value of 20 give 15; a block value of 14 and a
        // model value of 7 give 14.
        return Math.max(vanilla, scaleEmission(model));
    }

    public Vector3f punchy$getLightColor(net.minecraft.class_1657 player, net.minecraft.class_1799 stack) {
        return DEFAULT_COLOR;
    }

    private static int getVanillaEmission(net.minecraft.class_1799 stack) {
        if (stack == null) {
            return 0;
        }
        net.minecraft.class_1792 item = stack.method_7909();
        if (item instanceof net.minecraft.class_1747 blockItem) {
            // Reads method_26213 from the block's default state (method_9564), so only that one
            // state is consulted.
            return blockItem.method_7711().method_9564().method_26213();
        }
        return 0;
    }

    private static int getModelWorldEmission(net.minecraft.class_1657 player, net.minecraft.class_1799 stack) {
        if (player == null || stack == null) {
            return 0;
        }
        return ModelPartsSystem.get().getModelWorldEmission(player, stack);
    }

    /**
     * Non-positive input gives 0, and larger input is capped, so 20 becomes 15 and 7 stays 7.
     * Multiplying by 1.0f and rounding leaves integers in that range unchanged.
     */
    private static int scaleEmission(int emission) {
        if (emission <= 0) {
            return 0;
        }
        int clamped = Math.min(emission, MAX_MODEL_EMISSION);
        return Math.round(clamped * 1.0f);
    }
}
