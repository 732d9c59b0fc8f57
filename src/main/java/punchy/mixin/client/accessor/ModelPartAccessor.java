/*
 * Exposes two fields of class_630: its list of class_630.class_628 entries and its map from String
 * keys to child class_630 parts. Both getters return the field's own collection object.
 */
package punchy.mixin.client.accessor;

import java.util.List;
import java.util.Map;

import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_630.class)
public interface ModelPartAccessor {
    @Accessor("field_3663")
    List<class_630.class_628> punchy$getCubes();

    @Accessor("field_3661")
    Map<String, class_630> punchy$getChildren();
}
