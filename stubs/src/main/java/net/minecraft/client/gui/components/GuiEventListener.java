// Stand-in of the host (Minecraft client): a widget that takes input.
package net.minecraft.client.gui.components;

public interface GuiEventListener {}
