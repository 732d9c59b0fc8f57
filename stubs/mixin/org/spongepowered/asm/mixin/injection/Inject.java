// Stand-in for SpongePowered Mixin's @Inject: calls the handler at HEAD or before each RETURN.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Inject {
    String[] method();

    At[] at();

    boolean cancellable() default false;

    /** 0 lets a missing target method pass; any other miss fails the weave. */
    int require() default -1;
}
