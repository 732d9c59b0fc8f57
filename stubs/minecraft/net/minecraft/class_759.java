// Stand-in for the game's HeldItemRenderer (intermediary class_759). The frame method draws each hand through
// the per-hand method, which draws the bare arm for an empty main hand, or the held item.
package net.minecraft;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_759 {
    private final class_310 client;
    private final EnumSet<class_1268> gameDrawnHands = EnumSet.noneOf(class_1268.class);

    public class_759(class_310 client) {
        this.client = client;
    }

    /** Draws both hands for one frame. */
    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light) {
        gameDrawnHands.clear();
        float pitch = class_3532.method_16439(tickDelta, player.field_6004, player.method_36455());
        for (class_1268 hand : class_1268.values()) {
            // Swing and equip progress are always zero here; the game computes both for each hand
            // every frame.
            method_3228(player, tickDelta, pitch, hand, 0.0f, player.method_5998(hand), 0.0f, matrices, vertexConsumers, light);
        }
    }

    /** Draws one hand: the arm when the main hand is empty, else the item in the first-person context. */
    private void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item,
                             float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
        gameDrawnHands.add(hand);
        boolean mainHand = hand == class_1268.field_5808;
        class_1306 arm = mainHand == (player.method_6068() == class_1306.field_6183) ? class_1306.field_6183 : class_1306.field_6182;
        matrices.method_22903();
        // Every non-empty item takes the generic path; the game handles maps, crossbows and others
        // separately, and skips the arm for an invisible player.
        if (item.method_7960()) {
            if (mainHand) {
                method_3219(matrices, vertexConsumers, light, equipProgress, swingProgress, arm);
            }
        } else {
            boolean right = arm == class_1306.field_6183;
            matrices.method_46416(right ? 0.56f : -0.56f, -0.52f - equipProgress * 0.6f, -0.72f);
            method_3233(player, item, right ? class_811.field_4322 : class_811.field_4321, matrices, vertexConsumers, light);
        }
        matrices.method_22909();
    }

    /** The hands this renderer's per-hand method drew in the last frame. */
    public Set<class_1268> gameDrawnHands() {
        return EnumSet.copyOf(gameDrawnHands);
    }

    /** Draws the player's bare arm: one box in the skin layer, on its side of the view. */
    private void method_3219(class_4587 matrices, class_4597 vertexConsumers, int light, float equipProgress, float swingProgress, class_1306 arm) {
        float side = arm == class_1306.field_6183 ? 1.0f : -1.0f;
        matrices.method_22903();
        matrices.method_46416(side * 0.64f, -0.6f - equipProgress * 0.6f, -0.72f);
        new class_630(List.of(new class_630.class_628(-2, -12, -2, 2, 0, 2)), Map.of())
            .method_22698(matrices, vertexConsumers.getBuffer(SKIN), light, class_4608.field_21444);
        matrices.method_22909();
    }

    /** Draws a held map: one quad in the map layer. */
    private void method_3223(class_4587 matrices, class_4597 vertexConsumers, int light, class_1799 stack) {
        new class_630(List.of(new class_630.class_628(0, 0, 0, 16, 16, 0)), Map.of())
            .method_22698(matrices, vertexConsumers.getBuffer(MAP), light, class_4608.field_21444);
    }

    /** Draws an item as its model resolves for the entity in the display context. */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 displayContext, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) {
            return;
        }
        class_10444 state = new class_10444();
        client.method_65386().method_65597(state, stack, displayContext, entity);
        state.method_65604(matrices, vertexConsumers, light, class_4608.field_21444);
    }

    /** Layer of the player's skin, where the bare arm is drawn. */
    public static final class_1921 SKIN = class_1921.method_23580(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"));
    private static final class_1921 MAP = class_1921.method_23580(class_2960.method_60655("minecraft", "textures/map/map_background.png"));
}
