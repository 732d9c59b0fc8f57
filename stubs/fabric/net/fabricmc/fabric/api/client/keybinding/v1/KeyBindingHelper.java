// Stand-in for Fabric API's KeyBindingHelper: mods' key bindings join the options' list when options are made.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Duplicates are kept here; Fabric API throws on a repeated binding id.
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        return keyBinding.boundKey();
    }

    /** The game's own bindings followed by every registered one. */
    public static class_304[] withRegistered(class_304[] vanilla) {
        List<class_304> all = new ArrayList<>(List.of(vanilla));
        all.addAll(REGISTERED);
        return all.toArray(new class_304[0]);
    }
}
