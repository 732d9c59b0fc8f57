// Stand-in for SpongePowered Mixin's @At: HEAD, RETURN or INVOKE of a target.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({})
@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();

    // Mixin's @At also has ordinal, shift and args; none exist here.
    String target() default "";
}
