// Stand-in of the host (Minecraft with Forge): the start command. Loads the mod, starts the server
// (world and config under run/), a client and one player who joins; runs each line of standard input
// as that player's chat command (gamemaster permission), ticking 20 times after each; prints what the
// player is told and the text of each screen that opens; stops and saves at the end of input.
package net.minecraftforge.fml;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;

public final class Launcher {
    public final MinecraftServer server;
    private int toldShown;
    private Screen screenShown;

    private Launcher(Path runDir) {
        ModLoader.load(runDir.resolve("config"));
        server = new MinecraftServer(runDir.resolve("world"));
        server.start();
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"), ClientInformation.createDefault());
        player.setPos(0.5, 65, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().join(player);
    }

    /** Loads the mod (once per JVM), starts a server in runDir and joins the player. */
    public static Launcher start(Path runDir) { return new Launcher(runDir); }

    /** The joined player (a new one after a respawn). */
    public ServerPlayer player() { return Minecraft.getInstance().player; }

    /** Server and client ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    /** Runs a chat command as the player, with gamemaster permission, then ticks 20 times. */
    public void command(String line) {
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player(), 2), line);
        tick(20);
    }

    /** The player logs out and the server saves. */
    public void stop() {
        server.getPlayerList().remove(player());
        Minecraft.getInstance().join(null);
        server.stop();
    }

    /** Prints what the player was told since the last call and the text of a newly opened screen. */
    private void printNews() {
        ServerPlayer player = player();
        for (; toldShown < player.told().size(); toldShown++) {
            ServerPlayer.Told told = player.told().get(toldShown);
            System.out.println((told.actionBar() ? "[action bar] " : "[chat] ") + told.text().getString());
        }
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen != null && screen != screenShown) {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor();
            screen.extractRenderState(g, -1, -1, 0f);
            System.out.println("[screen] " + screen.getClass().getSimpleName() + ": " + String.join(" | ", g.text()));
        }
        screenShown = screen;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Launcher launcher = start(Path.of("run"));
        launcher.tick(20);
        launcher.printNews();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            launcher.command(line);
            launcher.printNews();
        }
        launcher.stop();
        System.out.println("Stopped; the world is saved in run/world.");
    }
}
