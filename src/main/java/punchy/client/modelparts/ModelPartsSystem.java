package punchy.client.modelparts;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

import punchy.client.bedrockitems.BedrockItemDefinition;
import punchy.client.bedrockitems.BedrockItemSystem;

/**
 * The light a held model gives off: the strongest bone emission of the stack's bedrock definition.
 */
public final class ModelPartsSystem {
    private static final ModelPartsSystem INSTANCE = new ModelPartsSystem();

    private ModelPartsSystem() {
    }

    public static ModelPartsSystem get() {
        return INSTANCE;
    }

    /** 0 without a definition; emissions above 15 come back as they are. */
    public int getModelWorldEmission(class_1657 player, class_1799 stack) {
        BedrockItemDefinition definition = BedrockItemSystem.get().getDefinition(stack);
        if (definition == null || definition.getBoneEmission() == null) {
            return 0;
        }
        // The strongest bone wins: emissions {3, 12} give 12; an empty map gives 0.
        return definition.getBoneEmission().values().stream().mapToInt(Integer::intValue).max().orElse(0);
    }
}
