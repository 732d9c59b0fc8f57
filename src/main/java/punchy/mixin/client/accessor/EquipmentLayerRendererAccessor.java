/*
 * Exposes class_10197's field_54179 as its class_10201 instance, through a Mixin-generated getter,
 * so outside code can read it.
 */
package punchy.mixin.client.accessor;

import net.minecraft.class_10197;
import net.minecraft.class_10201;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10197.class)
public interface EquipmentLayerRendererAccessor {
    @Accessor("field_54179")
    class_10201 punchy$getEquipmentAssets();
}
