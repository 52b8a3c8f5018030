package com.teltalin.system;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltalin.TeltaLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * World objects that are not blocks: what is in containers, and the stacks lying on the
 * ground.
 *
 * <p>A container is one block whose contents change, so instead of a snapshot per hour
 * this keeps the contents only when they actually changed.
 *
 * <p>Item entities move, so each item record holds a position too; a stack that is gone
 * is stored with an empty payload and the position {@code "0"}.
 */
public final class TimelineObjects extends SavedData {

    /**
     * Saved as one JSON string. fromJson and toJson are the codec's two directions, so changing
     * the JSON layout changes the save format.
     */
    public static final SavedDataType<TimelineObjects> TYPE =
            new SavedDataType<>(
                    Identifier.fromNamespaceAndPath("teltalin", "timeline_objects_hourly"),
                    TimelineObjects::new,
                    Nbt.LONG_STRING.xmap(TimelineObjects::fromJson, TimelineObjects::toJson),
                    DataFixTypes.LEVEL);

    /**
     * Timelines for one object, in hour order.
     *
     * <p>These must stay sorted: the timeline is looked up by the last hour at or before
     * now, which is only meaningful when sorted. Insertion handles appending cheaply, and
     * an out-of-order entry by walking back from the end.
     */
    private static final class Records {
        long[] hours = new long[2];
        String[] payloads = new String[2];
        /** For items, the position, or "0" when gone. Null for containers. */
        String[] extras = new String[2];
        /** What was there before the first entry, so rewinding past the start has somewhere to land. */
        String before;
        String beforeExtra;
        int size;

        /** Adds a record, keeping the arrays ordered by hour. */
        void add(long hour, String payload, String extra, String beforePayload, String beforeExtra) {
            // Same hour as the newest: replace it rather than stacking two records in
            // the same hour.
            if (size > 0 && hours[size - 1] == hour) {
                // Only the newest record is checked for a matching hour. An out-of-order hour that
                // already exists further back gets a second entry.
                payloads[size - 1] = payload;
                extras[size - 1] = extra;
                return;
            }
            // Grows by doubling, so capacity stays ahead of size: 2, 4, 8, and so on.
            if (size == hours.length) {
                long[] d = new long[hours.length * 2];
                String[] p = new String[payloads.length * 2];
                String[] e = new String[extras.length * 2];
                System.arraycopy(hours, 0, d, 0, size);
                System.arraycopy(payloads, 0, p, 0, size);
                System.arraycopy(extras, 0, e, 0, size);
                hours = d;
                payloads = p;
                extras = e;
            }
            // Walk back to the slot this hour belongs in. From the end, because that is
            // almost always it.
            int at = size;
            while (at > 0 && hours[at - 1] > hour) at--;
            for (int i = size; i > at; i--) {
                hours[i] = hours[i - 1];
                payloads[i] = payloads[i - 1];
                extras[i] = extras[i - 1];
            }
            hours[at] = hour;
            payloads[at] = payload;
            extras[at] = extra;
            // The before state is taken only from the first record ever added. Later calls ignore
            // their beforePayload and beforeExtra.
            if (size == 0) {
                before = beforePayload;
                this.beforeExtra = beforeExtra;
            }
            size++;
        }

        /** Index of the newest record at or before this hour, or -1 if none. */
        int indexFor(long hour) {
            // Last one at or before hour, which is "at or before now" only if sorted.
            int best = -1;
            // Stops at the first later hour. With hours [3, 5, 9], hour 6 gives index 1 and hour 2
            // gives -1.
            for (int i = 0; i < size && hours[i] <= hour; i++) best = i;
            return best;
        }

        String payloadFor(long hour) {
            int at = indexFor(hour);
            // Before the first record this answers with "before", which is null for a container
            // first seen with nothing recorded.
            return at < 0 ? before : payloads[at];
        }

        String extraFor(long hour) {
            int at = indexFor(hour);
            return at < 0 ? beforeExtra : extras[at];
        }
    }

    /** Key: packed block position. */
    private final Map<Long, Records> containers = new HashMap<>();
    /** Key: item entity UUID. */
    private final Map<String, Records> items = new HashMap<>();
    /**
     * Which containers live in which chunk. Rebuilt on load; it is a cache over
     * {@link #containers}, not saved separately.
     */
    private final Map<ChunkPos, List<Long>> byChunk = new HashMap<>();

    /** The container's current contents. Records it only when they have changed. */
    public void recordContainer(ServerLevel level, BlockPos pos, long hour) {
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof Container container)) return;
        HolderLookup.Provider registries = level.registryAccess();

        NonNullList<ItemStack> contents =
                NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < container.getContainerSize(); i++) {
            contents.set(i, container.getItem(i).copy());
        }
        String blob = Nbt.saveItems(registries, contents);
        recordContainerRaw(pos.asLong(), hour, blob, pos);
    }

    /**
     * Records an already-taken snapshot. Returns whether anything changed, which
     * {@link #sweepContainers} counts.
     */
    public boolean recordContainerRaw(long posKey, long hour, String blob, BlockPos pos) {
        Records records = containers.computeIfAbsent(posKey, k -> {
            // Inside computeIfAbsent, so each position joins its chunk's list only once.
            byChunk.computeIfAbsent(ChunkPos.containing(pos), c -> new ArrayList<>()).add(k);
            return new Records();
        });
        // Only record when the contents differ from what is already recorded.
        String existing = records.payloadFor(hour);
        if (blob.equals(existing)) return false;
        // For a new container "existing" is null, so rewinding past its first record leaves it
        // untouched.
        records.add(hour, blob, null, existing, null);
        setDirty();
        return true;
    }

    /**
     * Records where an item lives and what it is. A stack that stopped existing is stored
     * with the position "0", which is how "it is not here" is told apart from a live stack.
     */
    public void recordItem(String uuid, long hour, boolean alive, String stackBlob, String position) {
        // Keys are UUID strings. liveItem ignores any that do not parse.
        Records records = items.computeIfAbsent(uuid, k -> {
            Records r = new Records();
            // A stack we have never seen did not exist at the previous hour either,
            // which makes "not here yet" something we can both find and write.
            r.add(hour - 1, "", "0", "", "0");
            return r;
        });
        String extra = alive ? position : "0";
        String existingExtra = records.extraFor(hour);
        String existingPayload = records.payloadFor(hour);
        // Position and stack are both compared, so either a move or a stack change is enough to
        // add a record.
        if (!extra.equals(existingExtra) || !stackBlob.equals(existingPayload)) {
            records.add(hour, stackBlob, extra, existingPayload, existingExtra);
            setDirty();
        }
    }

    public String containerContents(long posKey, long hour) {
        Records records = containers.get(posKey);
        return records == null ? null : records.payloadFor(hour);
    }

    /** An item entity's state at an hour: its position, and its stack. Null if unknown. */
    public String[] itemState(String uuid, long hour) {
        Records records = items.get(uuid);
        if (records == null) return null;
        // Order is position first, then the stack blob; applyItems reads them as state[0] and
        // state[1].
        return new String[] { records.extraFor(hour), records.payloadFor(hour) };
    }

    /**
     * Re-reads every known container from the world and records any that changed.
     *
     * <p>Opening a container is not the only way its contents change, so this catches
     * changes to containers nobody opened.
     */
    public int sweepContainers(ServerLevel level, long hour) {
        int changed = 0;
        for (Map.Entry<Long, Records> entry : containers.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            if (!level.isLoaded(pos)) continue; // can only read what is loaded
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof Container container)) continue;
            HolderLookup.Provider registries = level.registryAccess();
            NonNullList<ItemStack> contents =
                    NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
            for (int i = 0; i < container.getContainerSize(); i++) {
                contents.set(i, container.getItem(i).copy());
            }
            if (recordContainerRaw(entry.getKey(), hour, Nbt.saveItems(registries, contents), pos)) {
                changed++;
            }
        }
        return changed;
    }

    public List<String> itemUuids() {
        return new ArrayList<>(items.keySet());
    }

    public boolean hasContainers() {
        return !containers.isEmpty();
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public int containerCount() {
        return containers.size();
    }

    public int itemCount() {
        return items.size();
    }

    /**
     * Puts the containers to their state at an hour. Returns how many changed.
     *
     * <p>Only loaded chunks are touched.
     */
    public int applyContainers(ServerLevel level, long hour) {
        int changed = 0;
        for (Map.Entry<Long, Records> entry : containers.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            if (!level.isLoaded(pos)) continue;
            // Both checks must pass before the block entity is read. A chunk missing from the
            // chunk source is skipped.
            if (!level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) continue;
            String blob = entry.getValue().payloadFor(hour);
            // No state is known this early, so the container is left as it is.
            if (blob == null) continue;
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof Container container)) continue;
            if (restoreContainer(level, pos, container, blob)) changed++;
        }
        return changed;
    }

    /**
     * Makes one container's contents match a snapshot. Returns whether it changed.
     *
     * <p>Compares first, so a container that is already right is left alone.
     */
    private boolean restoreContainer(ServerLevel level, BlockPos pos, Container container,
                                     String blob) {
        HolderLookup.Provider registries = level.registryAccess();
        NonNullList<ItemStack> wanted =
                NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
        Nbt.loadItems(registries, blob, wanted);
        boolean different = false;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack live = container.getItem(i);
            ItemStack target = wanted.get(i);
            if (!ItemStack.matches(live, target) || live.getCount() != target.getCount()) {
                different = true;
                break;
            }
        }
        if (!different) return false;
        // Clears first, so slots beyond the snapshot end up empty.
        container.clearContent();
        for (int i = 0; i < Math.min(container.getContainerSize(), wanted.size()); i++) {
            container.setItem(i, wanted.get(i));
        }
        container.setChanged();
        // Tell the watching clients, or the chest sits on screen looking unchanged.
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 3);
        return true;
    }

    public boolean itemAlive(String uuid, long hour) {
        String[] state = itemState(uuid, hour);
        // Null means the UUID was never recorded, which also counts as not alive.
        return state != null && !"0".equals(state[0]);
    }

    public Map<String, Records> itemRecords() {
        return items;
    }

    /**
     * Layout: "c" holds rows of [x, y, z, records] and "i" holds rows of [uuid, records].
     */
    public String toJson() {
        JsonObject root = new JsonObject();
        JsonArray cs = new JsonArray();
        for (Map.Entry<Long, Records> entry : containers.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            JsonArray row = new JsonArray();
            row.add(pos.getX());
            row.add(pos.getY());
            row.add(pos.getZ());
            row.add(writeRecords(entry.getValue()));
            cs.add(row);
        }
        root.add("c", cs);
        JsonArray is = new JsonArray();
        for (Map.Entry<String, Records> entry : items.entrySet()) {
            JsonArray row = new JsonArray();
            row.add(entry.getKey());
            row.add(writeRecords(entry.getValue()));
            is.add(row);
        }
        root.add("i", is);
        return root.toString();
    }

    private static JsonArray writeRecords(Records records) {
        JsonArray arr = new JsonArray();
        // An optional [before, beforeExtra] pair is written first, then one [hour, payload, extra]
        // row per record. Null payloads and extras are written as "".
        if (records.before != null) {
            JsonArray b = new JsonArray();
            b.add(records.before);
            // A null extra becomes a JSON null here, which readRecords turns back into null.
            b.add(records.beforeExtra);
            arr.add(b);
        }
        for (int i = 0; i < records.size; i++) {
            JsonArray row = new JsonArray();
            row.add(records.hours[i]);
            row.add(records.payloads[i] == null ? "" : records.payloads[i]);
            row.add(records.extras[i] == null ? "" : records.extras[i]);
            arr.add(row);
        }
        return arr;
    }

    public static TimelineObjects fromJson(String json) {
        TimelineObjects objects = new TimelineObjects();
        if (json == null || json.isBlank()) return objects;
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (root.has("c")) {
                for (JsonElement el : root.getAsJsonArray("c")) {
                    JsonArray row = el.getAsJsonArray();
                    BlockPos pos = new BlockPos(row.get(0).getAsInt(), row.get(1).getAsInt(), row.get(2).getAsInt());
                    objects.containers.put(pos.asLong(), readRecords(row.get(3).getAsJsonArray()));
                    objects.byChunk.computeIfAbsent(ChunkPos.containing(pos), c -> new ArrayList<>()).add(pos.asLong());
                }
            }
            if (root.has("i")) {
                for (JsonElement el : root.getAsJsonArray("i")) {
                    JsonArray row = el.getAsJsonArray();
                    objects.items.put(row.get(0).getAsString(), readRecords(row.get(1).getAsJsonArray()));
                }
            }
        } catch (RuntimeException e) {
            TeltaLin.LOGGER.warn("TVA: could not read the item timeline, starting empty", e);
        }
        return objects;
    }

    private static Records readRecords(JsonArray arr) {
        Records records = new Records();
        String before = null, beforeExtra = null;
        for (JsonElement e : arr) {
            JsonArray row = e.getAsJsonArray();
            // Must come before the first three-element row, because add keeps a before state only
            // on its first call.
            if (row.size() == 2) { // the state before the first record, as writeRecords puts it
                before = row.get(0).getAsString();
                beforeExtra = row.get(1).isJsonNull() ? null : row.get(1).getAsString();
            }
            // Any other row shorter than three is skipped.
            if (row.size() < 3) continue;
            records.add(row.get(0).getAsLong(), row.get(1).getAsString(), row.get(2).getAsString(), before, beforeExtra);
        }
        return records;
    }
}
