// Stand-in for the game's SpecialModelRenderer (intermediary class_10515): draws an item from data taken from
// its stack.
package net.minecraft;

public interface class_10515<T> {
    void method_65694(T data, class_811 context, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, boolean glint);

    T method_65695(class_1799 stack);
}
