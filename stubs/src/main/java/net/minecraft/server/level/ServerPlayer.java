// Stand-in of the host (Minecraft): a player on the server. What the player is told is kept in
// told(). One made with its constructor alone has no connection and is not in the level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final MinecraftServer server;
    private final List<Told> told = new ArrayList<>();

    /** A line the player was told, in chat or on the action bar. */
    public record Told(Component text, boolean actionBar) {}

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) level; }

    public MinecraftServer getServer() { return server; }

    public List<Told> told() { return told; }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) { told.add(new Told(message, overlay)); }

    /** Moves the player, into another level if need be (firing PlayerChangedDimensionEvent). */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relative,
                              float yaw, float pitch, boolean resetCamera) {
        ServerLevel from = level();
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        if (target != from) {
            from.removeEntity(this);
            setLevel(target);
            if (connection != null) target.addFreshEntity(this);
            PlayerEvent.PlayerChangedDimensionEvent.BUS.fire(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
        return true;
    }

    /** Closes the open container screen. */
    public void closeContainer() {
        PlayerContainerEvent.Close.BUS.fire(new PlayerContainerEvent.Close(this));
    }
}
