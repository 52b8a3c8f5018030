// Stand-in of the host (Minecraft client): the client's view of the level the player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel {
    private final ServerPlayer player;

    public ClientLevel(ServerPlayer player) { this.player = player; }

    public ResourceKey<Level> dimension() { return player.level().dimension(); }
}
