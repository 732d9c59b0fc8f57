// Stand-in for the game's TextureManager (intermediary class_1060): one texture object per id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, class_1044::new);
    }
}
