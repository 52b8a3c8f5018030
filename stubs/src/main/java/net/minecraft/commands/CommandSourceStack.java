// Stand-in of the host (Minecraft): who runs a command; replies go to the player's chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissions = new PermissionSet(permissionLevel);
    }

    public PermissionSet permissions() { return permissions; }

    public ServerPlayer getPlayer() { return player; }

    public MinecraftServer getServer() { return server; }

    /**
     * The broadcast flag is ignored here; Minecraft also tells online operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { tell(message.get()); }

    public void sendFailure(Component message) { tell(message); }

    private void tell(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }
}
