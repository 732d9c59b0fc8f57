// Stand-in for the game's LivingEntityRenderer (intermediary class_922): holds its feature layers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_922 {
    /**
     * Elements are plain Object here; the game's list holds typed feature renderers.
     */
    private final List<Object> field_4738 = new ArrayList<>();
}
