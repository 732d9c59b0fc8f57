// Stand-in for SpongePowered Mixin's @Accessor: a getter or setter of the named target field.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Accessor {
    /**
     * Required here; Mixin's defaults to empty and takes the field from the method name.
     */
    String value();
}
