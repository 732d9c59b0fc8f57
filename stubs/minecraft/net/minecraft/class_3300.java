// Stand-in for the game's ResourceManager (intermediary class_3300): reads resource packs from folders, each
// holding assets/<namespace>/<path>; the folder name is the pack id and later packs override earlier ones.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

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

    /** Resources under the folder in every namespace whose id passes the filter; a later pack's copy wins. */
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        Map<class_2960, class_3298> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path pack : packs) {
            Path assets = pack.resolve("assets");
            if (!Files.isDirectory(assets)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.toList()) {
                    Path folder = namespace.resolve(startingPath);
                    if (!Files.isDirectory(folder)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(folder)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = namespace.relativize(file).toString().replace('\\', '/');
                            class_2960 id = class_2960.method_60655(namespace.getFileName().toString(), path);
                            if (allowedPathPredicate.test(id)) {
                                found.put(id, new class_3298(pack.getFileName().toString(), file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
