package punchy.client.renderer.layer;

/**
 * The first-person item layer drawn the game's way; its kinds of held item decide how the item is shown.
 */
public final class VanillaFirstPersonItemLayer {
    private VanillaFirstPersonItemLayer() {
    }

    /**
     * The kind decides which first-person pose the held item takes.
     */
    public enum ToolKind {
        /** held like any item */
        INGREDIENT,
        FOOD,
        /** swords, axes, pickaxes, shovels and hoes */
        TOOL
    }
}
