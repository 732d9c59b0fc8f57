/*
 * Exposes class_1808's field_8897, a class_1299 bounded by class_1688, through a getter that Mixin
 * generates when the mixin is applied.
 */
package punchy.mixin.client.accessor;

import net.minecraft.class_1299;
import net.minecraft.class_1688;
import net.minecraft.class_1808;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1808.class)
public interface MinecartItemAccessor {
    @Accessor("field_8897")
    class_1299<? extends class_1688> punchy$getType();
}
