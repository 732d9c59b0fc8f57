package punchy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes files of a test resource pack folder: assets/minecraft/&lt;path&gt;. */
public final class TestPack {
    private TestPack() {
    }

    public static void write(Path pack, String path, String json) {
        try {
            Path file = pack.resolve("assets/minecraft").resolve(path);
            Files.createDirectories(file.getParent());
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
