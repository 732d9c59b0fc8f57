// Stand-in for SpongePowered Mixin's @Mixin: names the classes a mixin is woven into.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Mixin {
    Class<?>[] value() default {};

    /** Targets by name, for classes that may not be on the compile classpath. */
    String[] targets() default {};

    /**
     * There is no priority element, unlike Mixin's, so mixins apply in config order.
     */
    boolean remap() default true;
}
