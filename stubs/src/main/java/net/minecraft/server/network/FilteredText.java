// Stand-in of the host (Minecraft): text as typed, with its filtered form.
package net.minecraft.server.network;

public record FilteredText(String raw) {
    public static FilteredText passThrough(String text) { return new FilteredText(text); }
}
