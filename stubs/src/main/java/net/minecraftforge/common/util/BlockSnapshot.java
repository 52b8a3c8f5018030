// Stand-in of the host (Forge): a block as it was when the snapshot was taken.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;
    private final BlockState replaced;

    private BlockSnapshot(Level level, BlockPos pos, BlockState replaced) {
        this.level = level;
        this.pos = pos;
        this.replaced = replaced;
    }

    /**
     * The dimension is ignored and no block entity data or flags are kept, unlike Forge's
     * snapshot.
     */
    public static BlockSnapshot create(ResourceKey<Level> dimension, Level level, BlockPos pos) {
        return new BlockSnapshot(level, pos, level.getBlockState(pos));
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getReplacedBlock() { return replaced; }
}
