package com.teltalin.system;

import com.teltalin.TvaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wires block edits into {@link TimelineHistory}.
 *
 * <p>The state of a block is stashed before it is broken or replaced, and {@link #commit} compares
 * it with the state afterwards and records any difference.
 *
 * <p>Changes made by the engine replaying the past must not be recorded, or every block change during
 * a jump would be appended to the very history that is being read. {@link #applying} marks those
 * writes.
 */
public final class Timeline {

    private Timeline() {
    }

    /**
     * Pre-break/pre-place state, keyed by position. Captured in the block event and consumed by
     * {@link #commit} for the same position.
     */
    private static final Map<Long, Integer> PENDING_BEFORE = new HashMap<>();

    /**
     * True while the engine itself is writing blocks during a jump or a sweep. Those writes
     * must not be appended to the history.
     */
    private static boolean applying;

    /**
     * True while queued chunks are being back-filled; chunk loads in that time are not queued.
     */
    private static boolean backfilling;

    /** Remember the state of a block that is about to be broken. */
    public static void stashBreak(BlockPos pos, BlockState state) {
        if (applying || !TvaConfig.timelineBlocks) return;
        // Keyed by BlockPos.asLong. A later stash at the same position replaces the earlier one.
        PENDING_BEFORE.put(pos.asLong(), Block.getId(state));
    }

    /** Remember the state of a block that is about to be replaced by a placement. */
    public static void stashPlace(BlockPos pos, BlockState replaced) {
        if (applying || !TvaConfig.timelineBlocks) return;
        PENDING_BEFORE.put(pos.asLong(), Block.getId(replaced));
    }

    /**
     * Compare the position's state now against what was stashed and record the difference.
     */
    public static void commit(ServerLevel level, BlockPos pos) {
        // Returns early under the same conditions as the stash methods. Otherwise a stash is
        // dropped only by forget, clearPending, switchTo or a later stash at the same position.
        if (applying || !TvaConfig.timelineBlocks || level.isClientSide()) return;

        // remove() consumes the stash, so each stash is committed at most once.
        Integer before = PENDING_BEFORE.remove(pos.asLong());
        if (before == null) {
            // Nothing was stashed for this position. Do not invent a before-state.
            return;
        }
        int live = Block.getId(level.getBlockState(pos));
        if (before == live) {
            // Same state as before: not a change.
            return;
        }
        // Recorded under the current hour index of this level.
        history(level).record(pos.asLong(), WorldTime.hourIndex(level), before, live);
    }

    /** Drop any pending stash for a position. */
    public static void forget(BlockPos pos) {
        PENDING_BEFORE.remove(pos.asLong());
    }

    /**
     * Return the world to its state at the given hour index.
     *
     * <p>Writes to the level are performed with {@link #applying} set so the resulting block events
     * are not themselves recorded as new player edits.
     */
    public static int switchTo(ServerLevel level, long hour) {
        TimelineHistory history = history(level);
        // Set before the replay, so block events raised by these writes are skipped by stash and
        // commit.
        applying = true;
        try {
            return history.applyTo(level, hour);
        } finally {
            applying = false;
            // A stash taken before the jump would be compared with the replayed state and recorded
            // as an edit, so all stashes are dropped.
            PENDING_BEFORE.clear();
        }
    }

    /**
     * Queue a loaded chunk so it is rewritten from the timeline when the queue is drained.
     */
    public static void onChunkLoaded(ServerLevel level, ChunkPos pos) {
        if (!TvaConfig.timelineBlocks || backfilling) return;
        // Nothing to restore while the history is empty.
        TimelineHistory history = history(level);
        if (history.size() == 0) return;
        // This is a set of records, so a chunk loaded again before draining is queued only once.
        PENDING_CHUNKS.add(new ChunkRef(level.dimension(), pos));
    }

    private record ChunkRef(ResourceKey<Level> dimension, ChunkPos pos) {
    }

    private static final Set<ChunkRef> PENDING_CHUNKS = new HashSet<>();

    /** Back-fill the queued chunks that belong to this level. */
    public static void drainPendingChunks(ServerLevel level) {
        if (PENDING_CHUNKS.isEmpty() || backfilling) return;

        ResourceKey<Level> dim = level.dimension();
        List<ChunkRef> ready = new ArrayList<>();
        for (ChunkRef ref : PENDING_CHUNKS) {
            if (ref.dimension().equals(dim)) ready.add(ref);
        }
        // This level's refs leave the queue even if the history turns out empty below; they are
        // dropped, not kept.
        PENDING_CHUNKS.removeAll(ready);

        TimelineHistory history = history(level);
        if (history.size() == 0) return;
        long hour = WorldTime.hourIndex(level);

        // Chunks loaded while back-filling are not queued again.
        backfilling = true;
        try {
            for (ChunkRef ref : ready) {
                history.applyChunk(level, ref.pos(), hour);
            }
        } finally {
            backfilling = false;
        }
    }

    /**
     * Record tracked, loaded positions whose live state differs from what the timeline expects at
     * the current hour. Skipped when the history is empty or full.
     */
    public static void sweep(ServerLevel level) {
        // Does not run while a replay is writing blocks.
        if (!TvaConfig.timelineBlocks || applying) return;
        TimelineHistory history = history(level);
        if (history.size() == 0 || history.isFull()) return;
        // Stash and commit calls made during the sweep are ignored.
        applying = true;
        try {
            history.sweep(level, WorldTime.hourIndex(level));
        } finally {
            applying = false;
        }
    }

    public static TimelineHistory history(ServerLevel level) {
        // Created and registered with the level's data storage on first use.
        return level.getDataStorage().computeIfAbsent(TimelineHistory.TYPE);
    }

    /**
     * A caller that sets this to true must set it back to false. While it is true, no edit is
     * stashed or committed and sweep does nothing.
     */
    public static void setApplying(boolean value) {
        applying = value;
    }

    /** For tests: record a before/after as if a player edit had been observed. */
    public static void recordForTest(ServerLevel level, BlockPos pos, BlockState before,
                                     BlockState after, long hour) {
        history(level).record(pos.asLong(), hour, Block.getId(before), Block.getId(after));
    }

    /** Drop every pending stash. */
    public static void clearPending() {
        PENDING_BEFORE.clear();
    }

}
