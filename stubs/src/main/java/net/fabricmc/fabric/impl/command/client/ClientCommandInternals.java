// Stand-in for Fabric API's client command internals: builds the dispatcher on join and runs typed command lines.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7157;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientCommandInternals {
    private static final Logger LOGGER = LoggerFactory.getLogger("fabric-command-api-v2");
    private static final class_7157 REGISTRY_ACCESS = new class_7157() {
    };
    private static Event<ClientCommandRegistrationCallback> registrationEvent;
    private static volatile CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandInternals() {
    }

    /** Makes ClientCommandRegistrationCallback.EVENT and rebuilds the dispatcher on every server join. */
    public static Event<ClientCommandRegistrationCallback> createEvent() {
        registrationEvent = new Event<>(listeners -> (dispatcher, registryAccess) -> {
            for (ClientCommandRegistrationCallback listener : listeners) listener.register(dispatcher, registryAccess);
        });
        class_310.joinHooks.add(handler -> rebuildDispatcher());
        return registrationEvent;
    }

    /** A new dispatcher filled by the registration callback, as on every server join. */
    public static void rebuildDispatcher() {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        registrationEvent.invoker().register(dispatcher, REGISTRY_ACCESS);
        activeDispatcher = dispatcher;
    }

    /**
     * Runs a chat command (without its slash) if it is a client command. Returns false when it is not
     * (no dispatcher yet, or no client command starts that way): the caller then sends it to the server.
     * Errors of a client command are shown in chat in red.
     */
    public static boolean executeCommand(String command) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = activeDispatcher;
        if (dispatcher == null) return false;
        FabricClientCommandSource source = new Source(class_310.method_1551());
        try {
            dispatcher.execute(command, source);
            return true;
        } catch (CommandSyntaxException e) {
            if (e.getType() == CommandDispatcher.UNKNOWN_COMMAND) {
                LOGGER.debug("Not a client command: {}", command);
                return false;
            }
            LOGGER.warn("Syntax exception for client-sided command '{}'", command, e);
            source.sendError(class_2561.method_43470(e.getMessage()));
            return true;
        } catch (RuntimeException e) {
            LOGGER.warn("Client command '{}' failed", command, e);
            source.sendError(class_2561.method_43470(String.valueOf(e.getMessage())));
            return true;
        }
    }

    /** The command source: replies go to the chat HUD. */
    private static final class Source implements FabricClientCommandSource {
        private final class_310 client;

        Source(class_310 client) {
            this.client = client;
        }

        @Override
        public void sendFeedback(class_2561 message) {
            client.field_1705.method_1743().method_1812(message);
        }

        @Override
        public void sendError(class_2561 message) {
            client.field_1705.method_1743().method_1812(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
        }
    }
}
