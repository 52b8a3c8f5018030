package com.teltalin.system;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.teltalin.TeltaLin;
import com.teltalin.TvaConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-block edit history for the timeline.
 *
 * <p>Every recorded block change is kept here by position and hour; switching to another hour
 * replays those edits so blocks are put back into the state they had at that hour.
 *
 * <p>Stored as {@link SavedData} of a level, so it survives restarts.
 *
 * <h2>Capacity</h2>
 *
 * When {@code timelineMaxEntries} is positive, only a change at a position that is not yet tracked
 * is refused once the limit is reached; the history is then marked full. Positions already tracked
 * keep recording.
 */
public final class TimelineHistory extends SavedData {

    /**
     * Saved as one long string holding the text from toJson, under the id
     * teltalin:timeline_hourly.
     */
    public static final SavedDataType<TimelineHistory> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("teltalin", "timeline_hourly"),
            TimelineHistory::new,
            Nbt.LONG_STRING.xmap(TimelineHistory::fromJson, TimelineHistory::toJson),
            DataFixTypes.LEVEL);

    /**
     * Changes for one position, sorted by hour index.
     *
     * <p>Each entry is (hour, fromState, toState). Replaying all entries with {@code hour <= c}
     * leaves the block in the state it had "just after" hour {@code c}.
     */
    private static final class Changes {
        /** Parallel arrays. */
        long[] hours = new long[2];
        /**
         * The arrays start at capacity 2 and double when full: 2, 4, 8 and so on.
         */
        int[] before = new int[2];
        int[] after = new int[2];
        int size;

        /** Insert or overwrite the change recorded at {@code hour}. */
        void add(long hour, int from, int to) {
            // Same hour as the latest change -> overwrite its result.
            if (size > 0 && hours[size - 1] == hour) {
                // Only after is overwritten, so before keeps the state from the start of that
                // hour. For example, stone to dirt and then dirt to air in the same hour leaves
                // one entry, stone to air.
                after[size - 1] = to;
                return;
            }
            int at = size;
            if (at == hours.length) {
                int grown = hours.length * 2;
                hours = Arrays.copyOf(hours, grown);
                before = Arrays.copyOf(before, grown);
                after = Arrays.copyOf(after, grown);
            }
            // Shift records later than this one up by one.
            int i = at;
            // An insertion step that keeps hours ascending, with an earlier entry of equal hour
            // staying ahead of the new one. For example, hours [5, 9] plus 7 gives [5, 7, 9].
            while (i > 0 && hours[i - 1] > hour) {
                hours[i] = hours[i - 1];
                before[i] = before[i - 1];
                after[i] = after[i - 1];
                i--;
            }
            hours[i] = hour;
            before[i] = from;
            after[i] = to;
            size++;
        }

        /**
         * State the block had at {@code hour}: the result of the newest change at or before it, or
         * the original state if every change is later. {@code -1} when nothing is recorded.
         */
        int resolve(long hour) {
            // Callers read -1 as "untracked", and applyOne skips it.
            if (size == 0) return -1;
            int newest = -1;
            for (int i = 0; i < size; i++) {
                if (hours[i] > hour) break;
                newest = i;
            }
            // For example, with hours [5, 9], after [A, B] and before[0] X: hour 4 gives X, hours
            // 5 to 8 give A, and hour 9 or later gives B.
            return newest < 0 ? before[0] : after[newest];
        }
    }

    /** Blockpos (long) -> history. */
    private final Map<Long, Changes> changes = new HashMap<>();

    /** Tracked positions grouped by chunk, used by {@link #applyChunk}. */
    private final Map<ChunkPos, List<Long>> byChunk = new HashMap<>();

    /** Set once a new position was refused because the capacity was reached. */
    private boolean full;

    /**
     * Counts tracked positions, not recorded changes.
     */
    public int size() {
        return changes.size();
    }

    private void index(BlockPos pos) {
        // record calls this only when a position is first tracked.
        byChunk.computeIfAbsent(ChunkPos.containing(pos), k -> new ArrayList<>()).add(pos.asLong());
    }

    public boolean isFull() {
        return full;
    }

    public void record(long posKey, long hour, int fromState, int toState) {
        if (fromState == toState) return;
        Changes c = changes.get(posKey);
        if (c == null) {
            // A limit of 0 or less means no limit. Only a new position is refused here; tracked
            // positions keep recording below.
            if (TvaConfig.timelineMaxEntries > 0
                    && changes.size() >= TvaConfig.timelineMaxEntries) {
                // Nothing in this class clears the flag. A reloaded history starts with it false,
                // because toJson does not write it.
                full = true;
                return;
            }
            c = new Changes();
            changes.put(posKey, c);
            index(BlockPos.of(posKey));
        }
        c.add(hour, fromState, toState);
        // Marks the data to be saved with the level.
        setDirty();
    }

    /** State this position should have at {@code hour}, or {@code -1} if untracked. */
    public int resolve(long posKey, long hour) {
        Changes c = changes.get(posKey);
        return c == null ? -1 : c.resolve(hour);
    }

    /** Does the timeline have an opinion on this position at all? */
    public boolean isTracked(long posKey) {
        return changes.containsKey(posKey);
    }

    /**
     * Apply the recorded state of every tracked position in the loaded chunks at {@code hour}.
     *
     * <p>Returns how many blocks actually changed.
     */
    public int applyTo(ServerLevel level, long hour) {
        int changed = 0;
        for (var entry : changes.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            // Unloaded positions are skipped here. Timeline can queue their chunk on load so that
            // applyChunk restores it then.
            if (!level.isLoaded(pos)) continue;
            int stateId = entry.getValue().resolve(hour);
            if (applyOne(level, pos, stateId)) changed++;
        }
        return changed;
    }

    /**
     * Restore the tracked positions in one chunk at {@code hour}. Returns how many blocks changed.
     */
    public int applyChunk(ServerLevel level, ChunkPos chunkPos, long hour) {
        List<Long> positions = byChunk.get(chunkPos);
        if (positions == null || positions.isEmpty()) return 0;
        // Skip a chunk the chunk source does not actually hold.
        if (!level.getChunkSource().hasChunk(chunkPos.x(), chunkPos.z())) return 0;
        int changed = 0;
        for (long key : positions) {
            Changes c = changes.get(key);
            if (c == null) continue;
            BlockPos pos = BlockPos.of(key);
            if (!level.isLoaded(pos)) continue;
            if (applyOne(level, pos, c.resolve(hour))) changed++;
        }
        return changed;
    }

    /** Set one tracked position to the given state, and report whether anything changed. */
    private static boolean applyOne(ServerLevel level, BlockPos pos, int stateId) {
        if (stateId < 0) return false;
        BlockState want = Block.stateById(stateId);
        BlockState have = level.getBlockState(pos);
        // Block states are shared instances, so comparing identity compares the whole state.
        if (have == want) return false;
        // Notify neighbours and clients, with an update depth limit of 0.
        level.setBlock(pos, want, 3, 0);
        return true;
    }

    /**
     * Find tracked, loaded positions whose world state is not what the timeline has for
     * {@code hour}, and record the difference. Returns how many were recorded.
     */
    public int sweep(ServerLevel level, long hour) {
        int recorded = 0;
        for (var entry : changes.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            if (!level.isLoaded(pos)) continue;
            int expected = entry.getValue().resolve(hour);
            int actual = Block.getId(level.getBlockState(pos));
            if (expected == actual) continue;
            // Recorded as an edit at this hour.
            record(entry.getKey(), hour, expected, actual);
            recorded++;
        }
        return recorded;
    }

    /** How many tracked blocks sit within a sphere. */
    public int trackedNear(BlockPos centre, int radius) {
        // Squares are taken in long because an int overflows past about 46,340. For example,
        // radius 50000 gives 2,500,000,000.
        long r2 = (long) radius * radius;
        int n = 0;
        for (Long key : changes.keySet()) {
            BlockPos pos = BlockPos.of(key);
            long dx = pos.getX() - centre.getX();
            long dy = pos.getY() - centre.getY();
            long dz = pos.getZ() - centre.getZ();
            if (dx * dx + dy * dy + dz * dz <= r2) n++;
        }
        return n;
    }

    // --- Persistence ---------------------------------------------------------------------------

    /**
     * Compact textual form: {@code [[x,y,z,[[hour,before,after],...]],...]}, persisted through the
     * long-string codec of {@link #TYPE}.
     */
    public String toJson() {
        JsonArray list = new JsonArray();
        for (var entry : changes.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            Changes c = entry.getValue();
            // For example, [10,64,-3,[[120,1,0]]] holds one change at hour 120.
            JsonArray line = new JsonArray();
            line.add(pos.getX());
            line.add(pos.getY());
            line.add(pos.getZ());
            JsonArray records = new JsonArray();
            for (int i = 0; i < c.size; i++) {
                JsonArray r = new JsonArray();
                r.add(c.hours[i]);
                r.add(c.before[i]);
                r.add(c.after[i]);
                records.add(r);
            }
            line.add(records);
            list.add(line);
        }
        return list.toString();
    }

    public static TimelineHistory fromJson(String json) {
        TimelineHistory h = new TimelineHistory();
        if (json == null || json.isBlank()) return h;
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonArray()) return h;
            for (JsonElement le : root.getAsJsonArray()) {
                JsonArray line = le.getAsJsonArray();
                // Lines with fewer than four elements are skipped, and so are records below with
                // fewer than three.
                if (line.size() < 4) continue;
                BlockPos pos = new BlockPos(line.get(0).getAsInt(), line.get(1).getAsInt(),
                        line.get(2).getAsInt());
                Changes c = new Changes();
                for (JsonElement re : line.get(3).getAsJsonArray()) {
                    JsonArray r = re.getAsJsonArray();
                    if (r.size() < 3) continue;
                    // add() sorts as it goes, so records need not be in hour order, and
                    // consecutive equal hours merge.
                    c.add(r.get(0).getAsLong(), r.get(1).getAsInt(), r.get(2).getAsInt());
                }
                // A position with no usable record is not tracked. Loading bypasses record, so
                // timelineMaxEntries is not applied and full stays false.
                if (c.size > 0) {
                    // A position listed twice keeps its later line.
                    h.changes.put(pos.asLong(), c);
                    h.index(pos);
                }
            }
        } catch (RuntimeException e) {
            // A corrupt record is logged; whatever was read before it is kept.
            TeltaLin.LOGGER.warn("TVA: could not read the block timeline, starting empty", e);
        }
        return h;
    }

    /** Surface position for the column containing {@code (x, z)}. */
    public static BlockPos surface(ServerLevel level, int x, int z) {
        // y comes from the MOTION_BLOCKING heightmap, which is the first position above the
        // highest block that blocks motion.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
    }
}
