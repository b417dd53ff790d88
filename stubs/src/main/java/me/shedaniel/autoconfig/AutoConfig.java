// Stand-in for AutoConfig's AutoConfig: registers config classes and hands out their holders.
package me.shedaniel.autoconfig;

import java.util.HashMap;
import java.util.Map;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public final class AutoConfig {
    private static final Map<Class<? extends ConfigData>, ConfigHolder<?>> holders = new HashMap<>();

    private AutoConfig() {
    }

    public static synchronized <T extends ConfigData> ConfigHolder<T> register(
            Class<T> configClass, ConfigSerializer.Factory<T> serializerFactory) {
        if (holders.containsKey(configClass)) {
            throw new RuntimeException(String.format("Config '%s' already registered", configClass));
        }
        Config definition = configClass.getAnnotation(Config.class);
        if (definition == null) {
            throw new RuntimeException(String.format("No @Config annotation on %s!", configClass));
        }
        ConfigHolder<T> holder = new ConfigManager<>(configClass, serializerFactory.create(definition, configClass));
        holders.put(configClass, holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends ConfigData> ConfigHolder<T> getConfigHolder(Class<T> configClass) {
        ConfigHolder<?> holder = holders.get(configClass);
        if (holder == null) {
            throw new RuntimeException(String.format("Config '%s' has not been registered", configClass));
        }
        return (ConfigHolder<T>) holder;
    }
}
