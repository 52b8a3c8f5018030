// Stand-in of the host (Minecraft client): what is on screen: a screen and an overlay (none here).
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    Screen screen;

    public Screen screen() { return screen; }

    public Object overlay() { return null; }
}
