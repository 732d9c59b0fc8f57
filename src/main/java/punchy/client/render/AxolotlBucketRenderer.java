/*
 * Draws a held item's prepared quads with a springy sway. Each hand has its own AxolotlPhysics
 * state, which is stepped once per render call using the local player. Its roll and lift move and
 * tilt the quads before they are emitted with per-quad tint colours. The layer-data hook returns
 * no data for any stack.
 */
package punchy.client.render;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

public final class AxolotlBucketRenderer implements class_10515<AxolotlBucketRenderer.LayerData> {
    static final AxolotlBucketRenderer INSTANCE = new AxolotlBucketRenderer();

    /**
     * One physics state per hand, created lazily by stateFor. Because the map is static, the state
     * persists across frames and is shared by every use of INSTANCE.
     */
    private static final EnumMap<class_1268, AxolotlPhysics> PHYSICS = new EnumMap<>(class_1268.class);
    /**
     * Amplifies the spring's roll before it is applied. The amplified value also feeds the extra
     * lift computed below.
     */
    private static final float AXOLOTL_ROLL_SCALE = 1.4f;

    private AxolotlBucketRenderer() {
    }

    public record LayerData(class_1268 hand, class_1921 renderType, class_10444.class_10445 foilType, int[] tintLayers,
                            List<class_777> quads, boolean usesBlockLight) {
    }

    @Override
    public void method_65694(@Nullable LayerData data, class_811 context, class_4587 matrices,
                             class_4597 vertexConsumers, int light, int overlay, boolean hasFoilType) {
        // Without a render type and at least one quad there is nothing to draw. In that case the
        // physics state is not stepped either.
        if (data == null || data.renderType() == null || data.quads() == null || data.quads().isEmpty()) {
            return;
        }
        // A null hand is treated as field_5808, matching stateFor, so both pick the same physics
        // entry.
        class_1268 hand = data.hand() == null ? class_1268.field_5808 : data.hand();
        boolean left = hand == class_1268.field_5810;

        AxolotlPhysics physics = stateFor(hand);
        class_746 player = class_310.method_1551().field_1724;
        // The spring advances one step per render call for this hand, so its motion follows how
        // often this method runs.
        physics.update(player);
        float roll = physics.getRoll() * AXOLOTL_ROLL_SCALE;
        float lift = physics.getLift();
        // Any roll also raises the item. For example, a scaled roll of 0.2 rad adds 0.2 * 0.15 =
        // 0.03 units of lift.
        float rollLift = Math.abs(roll) * 0.15f;

        matrices.method_22903();
        // The translation is skipped only when both the spring lift and the roll lift are zero.
        if (lift != 0.0f || rollLift != 0.0f) {
            matrices.method_46416(0.0f, lift + rollLift, 0.0f);
        }
        // Mirror the roll for the off hand.
        if (left) {
            matrices.method_22907(class_7833.field_40716.rotation((float) Math.PI));
        }
        if (roll != 0.0f) {
            matrices.method_22907(class_7833.field_40718.rotation(roll));
        }
        // This half-turn comes after the roll, so on the left hand the roll sits between two
        // half-turns.
        if (left) {
            matrices.method_22907(class_7833.field_40715.rotation((float) Math.PI));
        }

        class_4588 vertexConsumer = vertexConsumers.getBuffer(data.renderType());
        int[] tintLayers = data.tintLayers();
        // Each quad starts white. A tinted quad whose tint index falls inside tintLayers takes
        // that entry's RGB bytes instead. The top byte is ignored and alpha stays 1.
        for (class_777 quad : data.quads()) {
            float r = 1.0f;
            float g = 1.0f;
            float b = 1.0f;
            if (quad.method_3360()) {
                int tintIndex = quad.comp_3722();
                if (tintLayers != null && tintIndex >= 0 && tintIndex < tintLayers.length) {
                    int color = tintLayers[tintIndex];
                    // Example: 0xFF8040 gives r = 255/255 = 1.0, g = 128/255 ≈ 0.502, b = 64/255 ≈
                    // 0.251.
                    r = (color >> 16 & 0xFF) / 255.0f;
                    g = (color >> 8 & 0xFF) / 255.0f;
                    b = (color & 0xFF) / 255.0f;
                }
            }
            vertexConsumer.method_22919(matrices.method_23760(), quad, r, g, b, 1.0f, light, overlay);
        }

        // Closes the transform opened by method_22903, so the lift and roll do not carry into
        // later rendering.
        matrices.method_22909();
    }

    @Override
    @Nullable
    public LayerData method_65695(class_1799 stack) {
        return null;
    }

    /**
     * Null hands share the field_5808 entry.
     */
    private static AxolotlPhysics stateFor(class_1268 hand) {
        class_1268 resolved = hand == null ? class_1268.field_5808 : hand;
        return PHYSICS.computeIfAbsent(resolved, ignored -> new AxolotlPhysics());
    }
}
