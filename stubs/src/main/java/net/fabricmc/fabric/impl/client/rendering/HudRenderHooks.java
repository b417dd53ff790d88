// Stand-in for Fabric API's HUD render hook: makes HudRenderCallback.EVENT and calls it at the end of InGameHud's render.
package net.fabricmc.fabric.impl.client.rendering;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_329;

public final class HudRenderHooks {

    private HudRenderHooks() {
    }

    public static Event<HudRenderCallback> createEvent() {
        Event<HudRenderCallback> event = new Event<>(listeners -> (drawContext, tickCounter) -> {
            for (HudRenderCallback listener : listeners) listener.onHudRender(drawContext, tickCounter);
        });
        class_329.afterRenderHooks.add((drawContext, tickCounter) -> event.invoker().onHudRender(drawContext, tickCounter));
        return event;
    }
}
