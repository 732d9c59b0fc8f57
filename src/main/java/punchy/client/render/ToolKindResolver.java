/*
 * Classifies a stack by checking the registry path for tool suffixes first, then the food
 * component, and otherwise returns the caller's fallback.
 */
package punchy.client.render;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import punchy.client.renderer.layer.VanillaFirstPersonItemLayer;

/**
 * Classifies held items: tools by their id, food by its food component, anything else as the fallback.
 */
public final class ToolKindResolver {
    /**
     * Matched as path suffixes, so "diamond_pickaxe" counts in any namespace.
     */
    private static final List<String> TOOL_SUFFIXES = List.of("_sword", "_axe", "_pickaxe", "_shovel", "_hoe");

    private ToolKindResolver() {
    }

    public static VanillaFirstPersonItemLayer.ToolKind resolveItemKind(class_1799 stack, VanillaFirstPersonItemLayer.ToolKind fallback) {
        if (stack == null || stack.method_7960()) {
            return fallback;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // Checked before food, so an item that is both counts as TOOL.
        if (id != null && TOOL_SUFFIXES.stream().anyMatch(id.method_12832()::endsWith)) {
            return VanillaFirstPersonItemLayer.ToolKind.TOOL;
        }
        // Null or empty stacks already returned the fallback above.
        return stack.method_58694(class_9334.field_50075) != null ? VanillaFirstPersonItemLayer.ToolKind.FOOD : fallback;
    }
}
