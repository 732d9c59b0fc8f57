/*
 * Hooks the entity status handler at its start. When the status byte equals class_6024.field_29997
 * and this entity is the client's own player, it triggers ShieldImpactPhysics with that player
 * before the game handles the status.
 */
package punchy.mixin.client;

import net.minecraft.class_310;
import net.minecraft.class_6024;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.render.ShieldImpactPhysics;

/**
 * The local player's shield blocking a hit kicks the shield arm back.
 */
@Mixin(net.minecraft.class_1309.class)
public abstract class ShieldBlockStatusMixin {
    @Inject(method = "method_5711(B)V", at = @At("HEAD"))
    private void punchy$onShieldBlock(byte status, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // The identity check skips every other entity that receives the same status.
        if (status == class_6024.field_29997 && client != null && (Object) this == client.field_1724) {
            ShieldImpactPhysics.get().trigger((class_746) (Object) this);
        }
    }
}
