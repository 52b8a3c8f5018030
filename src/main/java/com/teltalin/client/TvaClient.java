package com.teltalin.client;

import com.teltalin.TeltaLin;
import com.teltalin.network.TvaNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

/** Client-only helpers for opening the mod's screens. */
public final class TvaClient {
    private TvaClient() {}

    /** Set once the menu preview has opened, so closing it is not undone on the next tick. */
    private static boolean previewShown;

    /** Opens the mobile device's screen, if a player is present. */
    public static void openMobile(TvaNetwork.OpenMobilePayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // Ignored when there is no local player, for example while no world is loaded.
        if (minecraft.player == null) {
            return;
        }
        minecraft.setScreenAndShow(new MobileScreen(payload));
    }

    /** Opens the TemPad jump menu with the supplied data, if a player is present. */
    public static void openTempadMenu(TvaNetwork.OpenTemPadMenuPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        minecraft.setScreenAndShow(new TempadMenuScreen(payload));
    }

    /* ------------------------------------------------------------------ */
    /* Debug preview — open the menu with sample data.                    */
    /* ------------------------------------------------------------------ */

    /**
     * Debug preview: opens the TemPad jump menu with sample data. Triggered by
     * the JVM system property {@code -Dtva.showmenu=true} or the env var
     * {@code TVA_SHOWMENU=1}. It opens once.
     */
    public static void debugOpenMenuIfRequested() {
        // previewShown is tested first, so once the preview has opened the property and env var
        // are no longer read.
        if (previewShown || !requested()) {
            return;
        }
        openPreview(Minecraft.getInstance());
    }

    private static boolean requested() {
        // The property matches only "true", ignoring case. The env var must be exactly "1".
        return Boolean.getBoolean("tva.showmenu") || "1".equals(System.getenv("TVA_SHOWMENU"));
    }

    /** Opens the menu preview, only if no overlay is up and at most the title screen is showing. */
    private static void openPreview(Minecraft minecraft) {
        // It returns without setting previewShown, so a later call tries again once the overlay is
        // gone.
        if (minecraft.gui.overlay() != null) {
            return;
        }
        Screen current = minecraft.gui.screen();
        if (current != null && !(current instanceof TitleScreen)) {
            return;
        }
        TeltaLin.LOGGER.info("TVA: opening the TemPad menu preview");
        // Set before opening, so no later call can open a second preview.
        previewShown = true;
        // The arrays run in parallel, with index i of each describing the i-th of the three sample
        // marks.
        minecraft.setScreenAndShow(new TempadMenuScreen(new TvaNetwork.OpenTemPadMenuPayload(
                List.of("MARK-01", "MARK-02", "MARK-03"),
                List.of("minecraft:overworld", "minecraft:overworld", "minecraft:the_nether"),
                new int[]{128, -940, 64},
                new int[]{71, 64, 62},
                new int[]{-256, 512, 8},
                new long[]{412L, 418L, 77L},
                new int[]{14, 9, 3},
                0L,
                14)));
    }
}
