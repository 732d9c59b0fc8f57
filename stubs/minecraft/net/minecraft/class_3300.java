// Stand-in for the game's ResourceManager (intermediary class_3300): reads resource packs from folders, each
// holding assets/<namespace>/<path>; the folder name is the pack id and later packs override earlier ones.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class class_3300 {
    private final List<Path> packs;

    public class_3300(List<Path> packs) {
        this.packs = List.copyOf(packs);
    }

    /** Every pack's copy of the resource, lowest priority first. */
    public List<class_3298> method_14489(class_2960 id) {
        List<class_3298> found = new ArrayList<>();
        for (Path pack : packs) {
            Path file = pack.resolve("assets").resolve(id.method_12836()).resolve(id.method_12832());
            if (Files.isRegularFile(file)) {
                found.add(new class_3298(pack.getFileName().toString(), file));
            }
        }
        return found;
    }
}
