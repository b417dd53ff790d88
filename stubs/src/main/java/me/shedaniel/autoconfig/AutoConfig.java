// Stand-in for AutoConfig's AutoConfig: registers config classes and hands out their holders.
package me.shedaniel.autoconfig;

import java.util.HashMap;
import java.util.Map;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

/**
 * Unlike AutoConfig, this stub has no getConfigScreen or GUI registry; only register and
 * getConfigHolder exist.
 */
public final class AutoConfig {
    private static final Map<Class<? extends ConfigData>, ConfigHolder<?>> holders = new HashMap<>();

    private AutoConfig() {
    }

    public static synchronized <T extends ConfigData> ConfigHolder<T> register(
            Class<T> configClass, ConfigSerializer.Factory<T> serializerFactory) {
        if (holders.containsKey(configClass)) {
            throw new RuntimeException(configClass + " is registered already");
        }
        Config definition = configClass.getAnnotation(Config.class);
        if (definition == null) {
            throw new RuntimeException(configClass + " has no @Config");
        }
        ConfigHolder<T> holder = new ConfigManager<>(configClass, serializerFactory.create(definition, configClass));
        holders.put(configClass, holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends ConfigData> ConfigHolder<T> getConfigHolder(Class<T> configClass) {
        ConfigHolder<?> holder = holders.get(configClass);
        if (holder == null) {
            throw new RuntimeException(configClass + " is not registered");
        }
        return (ConfigHolder<T>) holder;
    }
}
