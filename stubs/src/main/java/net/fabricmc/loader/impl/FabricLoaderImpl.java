// Stand-in for Fabric Loader's FabricLoaderImpl: the mods are the fabric.mod.json files on the class path.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {

    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final ClassLoader loader = FabricLoaderImpl.class.getClassLoader();
    private final List<JsonObject> mods = new ArrayList<>();
    private final Map<String, List<?>> entrypoints = new HashMap<>();

    private FabricLoaderImpl() {
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the fabric.mod.json files", e);
        }
    }

    /** The parsed fabric.mod.json of every mod on the class path. */
    public List<JsonObject> getMods() {
        return mods;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<?> cached = entrypoints.get(key);
        if (cached != null) return (List<T>) cached;
        List<T> result = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) continue;
            for (JsonElement entry : all.getAsJsonArray(key)) {
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    // Entries are built only by a no-arg constructor, and any adapter is ignored;
                    // Fabric Loader's default adapter also accepts Class::field and Class::method.
                    result.add(type.cast(Class.forName(className, true, loader).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    // Stops at the first failure; Fabric Loader gathers all failures into one
                    // EntrypointException.
                    throw new RuntimeException("Could not create the entrypoint '" + key
                            + "' provided by '" + mod.get("id").getAsString() + "'", e);
                }
            }
        }
        entrypoints.put(key, result);
        return result;
    }

    @Override
    public boolean isModLoaded(String id) {
        for (JsonObject mod : mods) {
            // Only fabric.mod.json files count here; Fabric Loader also reports built-in mods such
            // as java and minecraft.
            if (id.equals(mod.get("id").getAsString())) return true;
        }
        return false;
    }

    @Override
    public Path getGameDir() {
        String dir = System.getProperty("fabric.gameDir");
        Path path = (dir != null ? Paths.get(dir) : Paths.get("")).toAbsolutePath().normalize();
        return createDirectories(path);
    }

    @Override
    public Path getConfigDir() {
        return createDirectories(getGameDir().resolve("config"));
    }

    private static Path createDirectories(Path path) {
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create " + path, e);
        }
    }
}
