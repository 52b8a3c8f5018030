// Stand-in of the host (Minecraft): the joined players: join, logout and respawn after death.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    /** A player joins: it gets a connection and is added to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(player);
        player.level().addFreshEntity(player);
        players.add(player);
    }

    /** A player logs out. */
    public void remove(ServerPlayer player) {
        PlayerEvent.PlayerLoggedOutEvent.BUS.fire(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.level().removeEntity(player);
        players.remove(player);
    }

    /** The player died: a new player replaces it at the world spawn (Clone, then PlayerRespawnEvent). */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel spawn = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, spawn, old.getGameProfile(), ClientInformation.createDefault());
        PlayerEvent.Clone.BUS.fire(new PlayerEvent.Clone(fresh, old));
        old.remove(Entity.RemovalReason.KILLED);
        players.remove(old);
        fresh.setPos(0.5, 65, 0.5);
        fresh.connection = new ServerGamePacketListenerImpl(fresh);
        spawn.addFreshEntity(fresh);
        players.add(fresh);
        if (net.minecraft.client.Minecraft.getInstance().player == old) net.minecraft.client.Minecraft.getInstance().join(fresh);
        PlayerEvent.PlayerRespawnEvent.BUS.fire(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }
}
