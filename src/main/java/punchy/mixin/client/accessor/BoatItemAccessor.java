/*
 * Exposes class_1749's field_54469, a class_1299 bounded by class_10255, through a getter that
 * Mixin generates when the mixin is applied.
 */
package punchy.mixin.client.accessor;

import net.minecraft.class_10255;
import net.minecraft.class_1299;
import net.minecraft.class_1749;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1749.class)
public interface BoatItemAccessor {
    @Accessor("field_54469")
    class_1299<? extends class_10255> punchy$getEntityType();
}
