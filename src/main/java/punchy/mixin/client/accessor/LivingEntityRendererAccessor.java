/*
 * Exposes class_922's field_4738 as a List<Object>, so callers must check each element's type
 * themselves.
 */
package punchy.mixin.client.accessor;

import java.util.List;

import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_922.class)
public interface LivingEntityRendererAccessor {
    @Accessor("field_4738")
    List<Object> punchy$getLayers();
}
