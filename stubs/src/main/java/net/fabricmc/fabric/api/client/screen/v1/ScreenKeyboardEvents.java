// Stand-in for Fabric API's ScreenKeyboardEvents: per-screen afterKeyPress, fired after the screen handled a key.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.screen.ScreenEventHooks;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {

    static {
        ScreenEventHooks.install();
    }

    private ScreenKeyboardEvents() {
    }

    /** This screen's event; it lasts until the screen is initialised again. */
    public static Event<AfterKeyPress> afterKeyPress(class_437 screen) {
        return ScreenEventHooks.afterKeyPress(screen);
    }

    @FunctionalInterface
    public interface AfterKeyPress {
        void afterKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
