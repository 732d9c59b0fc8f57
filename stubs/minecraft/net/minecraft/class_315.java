// Stand-in for the game's GameOptions (intermediary class_315): key bindings and the camera mode. The key list
// takes in the bindings mods registered through Fabric, as Fabric does when options are made.
package net.minecraft;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

public class class_315 {
    /** jump */
    public final class_304 field_1903 = new class_304("key.jump", 32, "key.categories.movement");
    /** use item */
    public final class_304 field_1904 = new class_304("key.use", 1, "key.categories.gameplay");
    /** every key binding */
    public class_304[] field_1839 = KeyBindingHelper.withRegistered(new class_304[] {field_1903, field_1904});
    public class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() {
        return perspective;
    }
}
