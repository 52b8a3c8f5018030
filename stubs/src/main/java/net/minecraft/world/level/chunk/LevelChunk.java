// Stand-in of the host (Minecraft): a 16-wide column of block state ids, in 16-high sections.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blocks are kept as state ids in lazily made sections.
 */
public class LevelChunk {
    private final ChunkPos pos;
    private final int minY;
    private final int[][] sections;
    final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.sections = new int[(height + 15) / 16][];
    }

    public ChunkPos getPos() { return pos; }

    public BlockState getBlockState(int x, int y, int z) {
        // A y outside the chunk throws here, where the game returns air.
        int[] s = sections[(y - minY) >> 4];
        return s == null ? Block.stateById(0) : Block.stateById(s[index(x, y, z)]);
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        int si = (y - minY) >> 4;
        if (sections[si] == null) {
            if (state.isAir()) return;
            sections[si] = new int[4096];
        }
        sections[si][index(x, y, z)] = Block.getId(state);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    private int index(int x, int y, int z) { return ((y - minY) & 15) << 8 | (z & 15) << 4 | (x & 15); }
}
