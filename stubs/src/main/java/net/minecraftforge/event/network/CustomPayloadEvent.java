// Stand-in of the host (Forge): a received payload's context.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {}

    /** The sender is the local player's ServerPlayer for serverbound payloads, null for clientbound ones. */
    public record Context(ServerPlayer getSender) {
        public void enqueueWork(Runnable work) { work.run(); }
    }
}
