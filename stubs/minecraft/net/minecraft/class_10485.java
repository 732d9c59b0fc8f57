// Stand-in for the game's UseDurationProperty (intermediary class_10485): the remaining or elapsed use ticks of
// the stack its holder is using, else 0.
package net.minecraft;

public record class_10485(boolean comp_3414) {
    public float method_65644(class_1799 stack, class_638 world, class_1309 entity, int seed) {
        if (entity == null || entity.method_6030() != stack) {
            return 0.0f;
        }
        return comp_3414 ? entity.method_6014() : stack.method_7935(entity) - entity.method_6014();
    }
}
