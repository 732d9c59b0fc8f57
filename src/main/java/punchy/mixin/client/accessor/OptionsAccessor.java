/*
 * Reads and replaces class_315's class_304 array field_1839. The setter swaps the whole array, so
 * an array of any length can be installed in place of the current one.
 */
package punchy.mixin.client.accessor;

import net.minecraft.class_304;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_315.class)
public interface OptionsAccessor {
    @Accessor("field_1839")
    class_304[] punchy$getKeyMappings();

    @Accessor("field_1839")
    void punchy$setKeyMappings(class_304[] keyMappings);
}
