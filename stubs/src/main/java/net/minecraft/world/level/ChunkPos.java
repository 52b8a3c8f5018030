// Stand-in of the host (Minecraft): a chunk column position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public static ChunkPos containing(BlockPos pos) { return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4); }

    public long toLong() { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
}
