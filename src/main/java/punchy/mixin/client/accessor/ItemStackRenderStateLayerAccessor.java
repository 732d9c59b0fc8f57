/*
 * Getters for eight fields of class_10444.class_10446, including its quad list, tint array and a
 * supplier of Vector3f arrays, plus one setter. Only field_56967 is bound twice, so its class_804
 * can be both read and replaced, while every other field stays read-only through this interface.
 */
package punchy.mixin.client.accessor;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_10444;
import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_777;
import net.minecraft.class_804;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class_10446.class)
public interface ItemStackRenderStateLayerAccessor {
    @Accessor("field_55347")
    class_1921 punchy$getRenderType();

    @Accessor("field_55348")
    class_10444.class_10445 punchy$getFoilType();

    @Accessor("field_55349")
    int[] punchy$getTintLayers();

    @Accessor("field_56964")
    List<class_777> punchy$getQuads();

    @Accessor("field_56967")
    class_804 punchy$getTransform();

    /**
     * This setter targets the same field as the getter above. Mixin tells the two apart by the
     * void return type and the single parameter.
     */
    @Accessor("field_56967")
    void punchy$setTransform(class_804 transform);

    @Accessor("field_56965")
    boolean punchy$usesBlockLight();

    @Accessor("field_56966")
    class_1058 punchy$getParticleIcon();

    @Accessor("field_56968")
    Supplier<Vector3f[]> punchy$getExtents();
}
