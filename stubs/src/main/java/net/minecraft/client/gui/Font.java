// Stand-in of the host (Minecraft client): text measuring, 6 pixels a character.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text.length() * 6; }

    public String plainSubstrByWidth(String text, int width) { return text.substring(0, Math.max(0, Math.min(text.length(), width / 6))); }
}
