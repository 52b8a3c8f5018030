// Stand-in of the host (Minecraft client): a mouse click at screen coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
