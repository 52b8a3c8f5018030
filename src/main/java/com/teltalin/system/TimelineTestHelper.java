package com.teltalin.system;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stamps an edit into the timeline the way a player building would. Tests only. */
public final class TimelineTestHelper {

    private TimelineTestHelper() {}

    /**
     * Records a change from {@code before} to {@code after} at {@code hour}.
     *
     * <p>The clock is set first because the hour an edit belongs to is read when it is
     * recorded.
     */
    public static void editAs(ServerLevel level, BlockPos pos, BlockState before,
                              BlockState after, long hour) {
        WorldTime.setTime(level, Math.floorDiv(hour, 24),
                (int) WorldTime.tickToHour(Math.floorMod(hour, 24) * 1000));
        Timeline.stashPlace(pos, before);
        level.setBlock(pos, after, 3, 0);
        Timeline.commit(level, pos);
    }

    /** Stone placed at the given hour, over whatever was there. */
    public static void placeStone(ServerLevel level, BlockPos pos, long hour) {
        editAs(level, pos, level.getBlockState(pos), Blocks.STONE.defaultBlockState(), hour);
    }

    /** Breaks the block at the given hour. */
    public static void breakBlock(ServerLevel level, BlockPos pos, long hour) {
        editAs(level, pos, level.getBlockState(pos), Blocks.AIR.defaultBlockState(), hour);
    }
}
