// Stand-in of the host (Minecraft client): nothing is drawn; the text of a frame is kept, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final List<String> text = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void outline(int x, int y, int width, int height, int color) {}

    public void text(Font font, Component component, int x, int y, int color, boolean shadow) { text.add(component.getString()); }

    public void text(Font font, String string, int x, int y, int color, boolean shadow) { text.add(string); }

    public List<String> text() { return text; }
}
