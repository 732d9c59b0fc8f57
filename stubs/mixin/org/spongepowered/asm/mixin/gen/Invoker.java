// Stand-in for SpongePowered Mixin's @Invoker: calls the named target method.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Invoker {
    /**
     * Required here; Mixin's defaults to empty and takes the target method from the handler's
     * name.
     */
    String value();
}
