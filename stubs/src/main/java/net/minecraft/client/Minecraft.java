// Stand-in of the host (Minecraft client): one local player on the integrated server; no rendering.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public static final int WIDTH = 427, HEIGHT = 240;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public ServerPlayer player;
    public ClientLevel level;

    public static Minecraft getInstance() { return INSTANCE; }

    /** The local player joins (or, with null, leaves) the integrated server. */
    public void join(ServerPlayer player) {
        this.player = player;
        this.level = player == null ? null : new ClientLevel(player);
        gui.screen = null;
    }

    /** The local player's server-side self. */
    public ServerPlayer serverPlayer() { return player; }

    /** Shows a screen (null closes the current one), sized to the window. */
    public void setScreenAndShow(Screen screen) {
        gui.screen = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    /** One client tick. */
    public void tick() { TickEvent.ClientTickEvent.Post.BUS.fire(new TickEvent.ClientTickEvent.Post()); }
}
