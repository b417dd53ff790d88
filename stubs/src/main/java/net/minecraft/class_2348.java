// Stand-in for Minecraft's SimpleDefaultedRegistry (class_2348): entries by id. The game registers every vanilla
// entry at bootstrap; here a "minecraft:" id is made on first use, so every vanilla id is known.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class class_2348<T> implements class_7922<T> {
    private final class_2960 defaultId;
    private final Function<class_2960, T> factory;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    class_2348(String defaultId, Function<class_2960, T> factory) {
        this.defaultId = class_2960.method_60654(defaultId);
        this.factory = factory;
    }

    synchronized T get(class_2960 id) {
        T value = byId.get(id);
        if (value == null) {
            value = factory.apply(id);
            byId.put(id, value);
            ids.put(value, id);
        }
        return value;
    }

    @Override public synchronized class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }

    @Override public synchronized boolean method_10250(class_2960 id) {
        return byId.containsKey(id) || id.method_12836().equals("minecraft");
    }

    @Override public synchronized T method_63535(class_2960 id) {
        return get(method_10250(id) ? id : defaultId);
    }
}
