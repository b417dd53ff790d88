// Stand-in for Fabric API's key binding registry: the key bindings the mods registered.
package net.fabricmc.fabric.impl.client.keybinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingRegistryImpl {
    private static final List<class_304> moddedKeyBindings = new CopyOnWriteArrayList<>();

    private KeyBindingRegistryImpl() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Unlike Fabric API, a different binding that reuses a translation key does not throw
        // here.
        if (moddedKeyBindings.contains(keyBinding)) {
            throw new IllegalArgumentException("Key binding registered twice: " + keyBinding);
        }
        moddedKeyBindings.add(keyBinding);
        return keyBinding;
    }
}
