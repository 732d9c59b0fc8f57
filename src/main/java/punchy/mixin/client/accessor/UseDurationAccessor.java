/*
 * Reads the comp_3414 record component of class_10485. UseDurationPropertyMixin uses it to choose
 * between returning remaining or elapsed ticks.
 */
package punchy.mixin.client.accessor;

import net.minecraft.class_10485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10485.class)
public interface UseDurationAccessor {
    @Accessor("comp_3414")
    boolean punchy$isRemaining();
}
