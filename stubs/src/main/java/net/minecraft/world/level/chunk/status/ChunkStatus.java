// Stand-in of the host (Minecraft): chunk generation stages; the stand-in makes chunks whole.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus { EMPTY, FULL }
