/*
 * Test helpers that write files under assets/minecraft inside a resource pack folder, creating
 * parent folders as needed. write stores a text string, and png stores a newly created RGB image
 * of the given size. Both rethrow I/O failures as UncheckedIOException, so tests can call them
 * without declaring exceptions.
 */
package punchy;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** Writes files of a test resource pack folder: assets/minecraft/&lt;path&gt;. */
public final class TestPack {
    private TestPack() {
    }

    public static void write(Path pack, String path, String json) {
        try {
            Path file = pack.resolve("assets/minecraft").resolve(path);
            Files.createDirectories(file.getParent());
            // Replaces any file already at that path.
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void png(Path pack, String path, int width, int height) {
        try {
            Path file = pack.resolve("assets/minecraft").resolve(path);
            Files.createDirectories(file.getParent());
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
