// Stand-in for AutoConfig's GsonConfigSerializer: the config as pretty-printed JSON in <config dir>/<name>.json.
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

import net.fabricmc.loader.api.FabricLoader;

public class GsonConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {
    private final Config definition;
    private final Class<T> configClass;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.definition = definition;
        this.configClass = configClass;
    }

    private Path getConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(definition.name() + ".json");
    }

    @Override
    public void serialize(T config) throws SerializationException {
        Path path = getConfigPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                gson.toJson(config, writer);
            }
        } catch (Exception e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public T deserialize() throws SerializationException {
        Path path = getConfigPath();
        if (!Files.exists(path)) return createDefault();
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            T config = gson.fromJson(reader, configClass);
            return config != null ? config : createDefault();
        } catch (Exception e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public T createDefault() {
        try {
            // Without setAccessible, a private no-arg constructor fails here; AutoConfig makes the
            // constructor accessible first.
            return configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
