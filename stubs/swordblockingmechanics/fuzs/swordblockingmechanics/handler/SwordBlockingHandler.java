// Stand-in for the sword-blocking mod's SwordBlockingHandler: using the item in a hand starts blocking with it
// (a use of the stack in that hand); a stopped use ends it.
package fuzs.swordblockingmechanics.handler;

import fuzs.puzzleslib.api.event.v1.core.EventResult;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

public final class SwordBlockingHandler {
    private SwordBlockingHandler() {
    }

    public static EventResult onUseItem(class_1657 player, class_1937 level, class_1268 interactionHand) {
        // Blocks with any non-empty stack, whereas the mod requires a sword.
        if (player.method_5998(interactionHand).method_7960()) {
            return EventResult.PASS;
        }
        player.startUsing(interactionHand);
        return EventResult.INTERRUPT;
    }

    public static EventResult onUseItemStop(class_1309 livingEntity, class_1799 itemStack, int remainingUseDuration) {
        livingEntity.stopUsing();
        return EventResult.PASS;
    }
}
