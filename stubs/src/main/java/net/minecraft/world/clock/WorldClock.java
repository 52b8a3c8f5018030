// Stand-in of the host (Minecraft): a world clock kind.
package net.minecraft.world.clock;

public record WorldClock(String name) {}
