// Stand-in for Fabric Loader: reads every fabric.mod.json on the classpath for mod ids and entrypoints. The
// host part sets which other mods are installed and where the config directory is.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();
    private final List<Path> modRoots = new ArrayList<>();
    private final Set<String> installed = new HashSet<>();
    /**
     * Relative to the working directory until set; Fabric Loader gives the game directory's config
     * folder.
     */
    private Path configDir = Path.of("config");

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    mods.add(mod);
                    if (url.getProtocol().equals("file")) {
                        modRoots.add(Path.of(url.toURI()).getParent());
                    }
                    installed.add(mod.get("id").getAsString());
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Creates the classes the mods name for the entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) {
                continue;
            }
            for (JsonElement name : all.getAsJsonArray(key)) {
                try {
                    // Only plain class-name strings work here; Fabric Loader also takes object
                    // entries and Class::member references.
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return entrypoints;
    }

    public boolean isModLoaded(String id) {
        return installed.contains(id);
    }

    /** Host: the folders the mods load from, which the game reads as resource packs too. */
    public List<Path> modRoots() {
        return List.copyOf(modRoots);
    }

    public Path getConfigDir() {
        return configDir;
    }

    /** Host: installs or removes another mod. */
    public void setInstalled(String id, boolean present) {
        if (present) {
            installed.add(id);
        } else {
            installed.remove(id);
        }
    }

    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }
}
