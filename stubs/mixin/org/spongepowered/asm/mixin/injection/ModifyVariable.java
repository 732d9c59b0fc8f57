// Stand-in for SpongePowered Mixin's @ModifyVariable: replaces an argument at HEAD with the handler's result.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface ModifyVariable {
    String[] method();

    At at();

    /**
     * There is no ordinal, index or name here, unlike Mixin's, so only the type picks the
     * variable.
     */
    boolean argsOnly() default false;

    int require() default -1;
}
