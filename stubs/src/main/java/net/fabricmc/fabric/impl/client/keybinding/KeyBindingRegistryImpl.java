// Stand-in for Fabric API's key binding registry: the key bindings the mods registered.
package net.fabricmc.fabric.impl.client.keybinding;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingRegistryImpl {
    private static final List<class_304> moddedKeyBindings = new CopyOnWriteArrayList<>();

    private KeyBindingRegistryImpl() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (moddedKeyBindings.contains(keyBinding)) {
            throw new IllegalArgumentException("Attempted to register a key binding twice: " + keyBinding);
        }
        moddedKeyBindings.add(keyBinding);
        return keyBinding;
    }

    public static List<class_304> getModdedKeyBindings() {
        return Collections.unmodifiableList(moddedKeyBindings);
    }

    /** The registered binding with this translation key (e.g. {@code key.bgplus.open_stats}), or null. */
    public static class_304 find(String translationKey) {
        class_304 keyBinding = class_304.byId(translationKey);
        return keyBinding != null && moddedKeyBindings.contains(keyBinding) ? keyBinding : null;
    }
}
