// Stand-in of the host (Forge): where a payload goes.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static final Player PLAYER = new Player();
    public static final Server SERVER = new Server();

    /** A player's client, or the server (player null). */
    public record PacketTarget(ServerPlayer player, boolean toServer) {}

    public static final class Player {
        public PacketTarget with(ServerPlayer player) { return new PacketTarget(player, false); }
    }

    public static final class Server {
        public PacketTarget noArg() { return new PacketTarget(null, true); }
    }
}
