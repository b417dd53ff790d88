// Stand-in for Fabric API's ScreenEvents: AFTER_INIT, fired after a screen is (re)initialised.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.screen.ScreenEventHooks;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {

    /** After a screen's init; the screen's own events (ScreenKeyboardEvents) were reset just before. */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, scaledWidth, scaledHeight);
    });

    static {
        ScreenEventHooks.install();
    }

    private ScreenEvents() {
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
