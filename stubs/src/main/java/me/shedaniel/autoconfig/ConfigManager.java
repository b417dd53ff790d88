// Stand-in for AutoConfig's ConfigManager: the ConfigHolder that register() creates.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.serializer.ConfigSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigManager<T extends ConfigData> implements ConfigHolder<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger("AutoConfig");

    private final Class<T> configClass;
    private final ConfigSerializer<T> serializer;
    private T config;

    ConfigManager(Class<T> configClass, ConfigSerializer<T> serializer) {
        this.configClass = configClass;
        this.serializer = serializer;
        if (load()) save();
    }

    @Override
    public T getConfig() {
        return config;
    }

    @Override
    public void save() {
        try {
            serializer.serialize(config);
        } catch (ConfigSerializer.SerializationException e) {
            LOGGER.error("Could not save {}", configClass, e);
        }
    }

    @Override
    public boolean load() {
        try {
            config = serializer.deserialize();
            return true;
        } catch (ConfigSerializer.SerializationException e) {
            LOGGER.error("Could not read {}; the defaults stand", configClass, e);
            // A failed reload keeps the current instance here; AutoConfig's own load resets the
            // config to its defaults.
            if (config == null) config = serializer.createDefault();
            return false;
        }
    }
}
