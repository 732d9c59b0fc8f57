// Stand-in for SpongePowered Mixin's @Interface: one interface of @Implements and the prefix of its methods.
package org.spongepowered.asm.mixin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({})
@Retention(RetentionPolicy.CLASS)
public @interface Interface {
    Class<?> iface();

    // Mixin's @Interface also has unique and remap; neither exists here.
    String prefix();
}
