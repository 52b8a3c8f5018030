// Stand-in of the host (Minecraft): data attached to one block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * setChanged does nothing here; the game marks the chunk unsaved.
 */
public class BlockEntity {
    protected final BlockPos worldPosition;
    protected BlockState blockState;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setChanged() {}
}
