// Stand-in of the host (Forge): the server has started.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public record ServerStartedEvent(MinecraftServer getServer) {
    public static final EventBus<ServerStartedEvent> BUS = EventBus.create(ServerStartedEvent.class);
}
