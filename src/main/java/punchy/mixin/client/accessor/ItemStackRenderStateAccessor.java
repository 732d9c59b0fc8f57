/*
 * Exposes class_10444's int field_55339 and its class_10444.class_10446 array field_55340. The
 * getter returns the array reference itself, so writes into it change the render state.
 */
package punchy.mixin.client.accessor;

import net.minecraft.class_10444;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class)
public interface ItemStackRenderStateAccessor {
    @Accessor("field_55339")
    int punchy$getActiveLayerCount();

    @Accessor("field_55340")
    class_10444.class_10446[] punchy$getLayers();
}
