package com.teltalin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.Launcher;
import net.minecraftforge.fml.ModLoader;

/** Test support: a fresh world with the mod loaded as the host loads it, and one joined player. */
public final class TvaTestWorld {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private TvaTestWorld() {}

    /** A new server in a temporary folder, with the default config. */
    public static Launcher start() {
        try {
            // Each call makes a fresh folder, so no two worlds share a save.
            Path dir = Files.createTempDirectory("tva");
            Launcher launcher = Launcher.start(dir);
            ModLoader.reloadConfigs(dir.resolve("config"));
            return launcher;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loads a config file with these lines; "" restores the defaults (a missing file). */
    public static void config(String toml) {
        try {
            // A new folder per call, so a file written by an earlier call is never read again.
            Path dir = Files.createTempDirectory("tvacfg");
            // For "" nothing is written, and the empty folder gives the defaults.
            if (!toml.isEmpty()) Files.writeString(dir.resolve("teltalin-common.toml"), toml + "\n");
            ModLoader.reloadConfigs(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A click on the top face of a block. */
    public static BlockHitResult hit(BlockPos pos) {
        // The hit is at the block's centre on the UP face; false marks the click as not inside the
        // block.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** Puts a fresh stack of the item in the player's hand and returns it. */
    public static ItemStack hold(ServerPlayer player, InteractionHand hand, Item item) {
        ItemStack stack = new ItemStack(item);
        player.setItemInHand(hand, stack);
        return stack;
    }

    /** The text of the last action bar message, or "" if none. */
    public static String lastActionBar(ServerPlayer player) {
        // Searches newest first, so the latest action-bar message wins and chat lines are skipped.
        for (int i = player.told().size() - 1; i >= 0; i--) {
            if (player.told().get(i).actionBar()) return player.told().get(i).text().getString();
        }
        return "";
    }

    /** The open screen. */
    public static Screen screen() { return Minecraft.getInstance().gui.screen(); }

    /** The text one frame of the open screen draws. */
    public static String screenText() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // The mouse is at -1, -1, off the screen, so nothing is drawn as hovered.
        screen().extractRenderState(g, -1, -1, 0f);
        return String.join(" | ", g.text());
    }

    /** A left click at screen coordinates. */
    public static boolean click(int x, int y) { return screen().mouseClicked(new MouseButtonEvent(x, y, 0), false); }
}
