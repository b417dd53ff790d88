// Stand-in for Fabric API's ClientPlayConnectionEvents: JOIN and DISCONNECT of a server connection.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {

    /** The player is in the world and may send packets. No custom payloads travel here, so the sender is null. */
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, client) -> {
        for (Join listener : listeners) listener.onPlayReady(handler, sender, client);
    });

    /** The connection is being closed. */
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, client) -> {
        for (Disconnect listener : listeners) listener.onPlayDisconnect(handler, client);
    });

    static {
        class_310.joinHooks.add(handler -> JOIN.invoker().onPlayReady(handler, null, class_310.method_1551()));
        class_310.disconnectHooks.add(handler -> DISCONNECT.invoker().onPlayDisconnect(handler, class_310.method_1551()));
    }

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
