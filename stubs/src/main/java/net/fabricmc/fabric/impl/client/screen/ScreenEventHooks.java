// Stand-in for Fabric API's screen hooks: per-screen events, reset on each init, fired from Screen init and key presses.
package net.fabricmc.fabric.impl.client.screen;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEventHooks {
    private static final Map<class_437, Event<ScreenKeyboardEvents.AfterKeyPress>> afterKeyPress = new WeakHashMap<>();
    private static boolean installed;

    private ScreenEventHooks() {
    }

    public static synchronized void install() {
        if (installed) return;
        installed = true;
        class_437.afterInitHooks.add(ScreenEventHooks::afterInit);
        class_309.afterScreenKeyHooks.add((screen, key, scancode, modifiers) -> {
            Event<ScreenKeyboardEvents.AfterKeyPress> event;
            synchronized (ScreenEventHooks.class) {
                event = afterKeyPress.get(screen);
            }
            if (event != null) event.invoker().afterKeyPress(screen, key, scancode, modifiers);
        });
    }

    public static synchronized Event<ScreenKeyboardEvents.AfterKeyPress> afterKeyPress(class_437 screen) {
        return afterKeyPress.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, key, scancode, modifiers) -> {
            for (ScreenKeyboardEvents.AfterKeyPress listener : listeners) listener.afterKeyPress(sc, key, scancode, modifiers);
        }));
    }

    private static void afterInit(class_437 screen) {
        synchronized (ScreenEventHooks.class) {
            afterKeyPress.remove(screen);
        }
        // Only AFTER_INIT fires here; Fabric API also fires BEFORE_INIT before the screen's init.
        ScreenEvents.AFTER_INIT.invoker().afterInit(class_310.method_1551(), screen, screen.field_22789, screen.field_22790);
    }
}
