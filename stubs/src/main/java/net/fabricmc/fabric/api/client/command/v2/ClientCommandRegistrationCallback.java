// Stand-in for Fabric API's ClientCommandRegistrationCallback: mods add their client commands to a fresh dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.class_7157;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {

    /** Fired on every server join, when the client's command dispatcher is built anew. */
    Event<ClientCommandRegistrationCallback> EVENT = ClientCommandInternals.createEvent();

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess);
}
