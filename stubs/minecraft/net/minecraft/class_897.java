// Stand-in for the game's EntityRenderer (intermediary class_897): fills a render state from an entity, then
// draws the state.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    public abstract S method_55269();

    public void method_62354(T entity, S state, float tickDelta) {
        // Copies only the type; the game's renderer fills in much more of the state.
        state.field_58171 = entity.type();
    }

    public abstract void render(S state, class_4587 matrices, class_4597 vertexConsumers, int light);
}
