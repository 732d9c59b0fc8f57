package punchy.compat.iris;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.joml.Vector3f;

/**
 * The light an item gives off in a player's hand, as the shader mod asks items for it: a brightness of 0..15
 * and a colour.
 */
public interface IrisItemLightProviderCompat {
    /**
     * The value should fall within 0..15 for this stack in this player's hand.
     */
    int getLightEmission(class_1657 player, class_1799 stack);

    Vector3f getLightColor(class_1657 player, class_1799 stack);
}
