package com.teltalin.system;

import com.teltalin.TvaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Makes dropped items and containers part of the timeline.
 *
 * <p>A chest's contents, and every stack lying on the ground, are not blocks, so they
 * are recorded here instead of with block edits.
 *
 * <p>Everything is recorded live the moment it changes, and only actually reversed when
 * the world is switched to another hour. Everything here is behind the
 * {@code timelineBlocks} option.
 */
public final class TimelineItems {

    /**
     * Static-only holder; LIVE and the applying flag are shared by every level on the server.
     */
    private TimelineItems() {}

    /** Item entities that have entered the world, so they can be found again by UUID. */
    private static final Map<UUID, ItemEntity> LIVE = new HashMap<>();

    /**
     * True while the timeline itself is rewriting the world. Every write the timeline
     * makes comes back through the hooks below, so without this flag a switch would
     * record its own edits and turn one leap into many.
     */
    private static boolean applying;

    /** A stack appeared in the world. */
    public static void onJoin(ServerLevel level, Entity entity) {
        if (!TvaConfig.timelineBlocks || applying) return;
        if (!(entity instanceof ItemEntity item)) return;
        UUID id = item.getUUID();
        LIVE.put(id, item);
        long hour = WorldTime.hourIndex(level);
        objects(level).recordItem(id.toString(), hour, true,
                Nbt.saveStack(level.registryAccess(), item.getItem()), positionOf(item));
    }

    /** A stack left the world, picked up, despawned, or merged into another. */
    public static void onLeave(ServerLevel level, Entity entity) {
        if (!TvaConfig.timelineBlocks || applying) return;
        if (!(entity instanceof ItemEntity item)) return;
        UUID id = item.getUUID();
        // Removed from LIVE even when the chunk only unloaded, so liveItem then reports the stack
        // absent while its record still says present.
        LIVE.remove(id);
        // Only remember a departure when the entity has really been removed, not saved with its chunk.
        if (!entity.isRemoved() || entity.getRemovalReason() == Entity.RemovalReason.UNLOADED_TO_CHUNK) return;
        objects(level).recordItem(id.toString(), WorldTime.hourIndex(level), false, "", "0");
    }

    /** A player opened a block. Only containers are interesting. */
    public static void onContainerTouched(ServerLevel level, BlockPos pos) {
        if (!TvaConfig.timelineBlocks || applying) return;
        if (level.getBlockEntity(pos) instanceof Container) {
            objects(level).recordContainer(level, pos, WorldTime.hourIndex(level));
        }
    }

    /**
     * Something happened in an open container. We do not know which one, only who had
     * it open, so look at everything within reach instead.
     */
    public static void onAnyContainerChanged(ServerPlayer player) {
        if (!TvaConfig.timelineBlocks || applying) return;
        ServerLevel level = player.level();
        TimelineObjects objects = objects(level);
        long hour = WorldTime.hourIndex(level);
        applying = true;
        try {
            for (BlockPos pos : candidatesNear(player)) {
                if (level.getBlockEntity(pos) instanceof Container) {
                    objects.recordContainer(level, pos, hour);
                }
            }
        } finally {
            applying = false;
        }
    }

    /** The containers a player could plausibly have been changing. */
    private static List<BlockPos> candidatesNear(ServerPlayer player) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos centre = player.blockPosition();
        // Cube from -5 to 5 on each axis: 11 × 11 × 11 = 1331 positions checked per change.
        for (int dx = -5; dx <= 5; dx++) // a player reaches about 4.5 blocks
            for (int dy = -5; dy <= 5; dy++)
                for (int dz = -5; dz <= 5; dz++)
                    found.add(centre.offset(dx, dy, dz));
        return found;
    }

    /**
     * Writes down the loose items and known containers of this world, covering the
     * changes the hooks above cannot see.
     */
    public static void sweep(ServerLevel level) {
        if (!TvaConfig.timelineBlocks || applying) return;
        TimelineObjects objects = objects(level);
        long hour = WorldTime.hourIndex(level);
        applying = true;
        try {
            for (String uuid : objects.itemUuids()) {
                ItemEntity live = liveItem(level, uuid);
                // Unloaded or forgotten stacks are skipped, so they keep their last recorded
                // state.
                if (live == null) continue;
                objects.recordItem(uuid, hour, true,
                        Nbt.saveStack(level.registryAccess(), live.getItem()),
                        positionOf(live));
            }
            objects.sweepContainers(level, hour);
        } finally {
            applying = false;
        }
    }

    /** The live entity for a UUID, if it is still loaded in this world. */
    private static ItemEntity liveItem(ServerLevel level, String uuid) {
        try {
            ItemEntity cached = LIVE.get(UUID.fromString(uuid));
            if (cached == null || cached.isRemoved()) return null;
            return cached;
        } catch (IllegalArgumentException ignored) {
            // Item keys come from saved JSON, so a key that is not a UUID is treated as not
            // loaded.
            return null; // a key that is not a UUID
        }
    }

    /**
     * Floors to whole blocks, so (12.7, 64.0, -3.2) is stored as "12,64,-4". Two commas mean a
     * live position never equals the gone marker "0".
     */
    private static String positionOf(ItemEntity item) {
        return (long) Math.floor(item.getX()) + "," + (long) Math.floor(item.getY()) + "," + (long) Math.floor(item.getZ());
    }

    /**
     * Puts containers and tracked item entities into the state recorded for an hour: a
     * stack that did not exist yet is removed, and one that had been picked up comes back.
     */
    public static String switchTo(ServerLevel level, long hour) {
        TimelineObjects objects = objects(level);
        applying = true;
        try {
            int chests = objects.applyContainers(level, hour);
            int items = applyItems(level, objects, hour);
            return chests + " containers and " + items + " dropped items";
        } finally {
            applying = false;
        }
    }

    private static int applyItems(ServerLevel level, TimelineObjects objects, long hour) {
        int restored = 0;
        for (String uuid : objects.itemUuids()) {
            ItemEntity live = liveItem(level, uuid);
            // True only when the position at that hour is not "0", so hours before a stack was
            // first seen count as absent.
            boolean shouldExist = objects.itemAlive(uuid, hour);
            if (shouldExist) {
                if (live != null) continue; // already there
                String[] state = objects.itemState(uuid, hour);
                if (state == null) continue;
                ItemStack stack = Nbt.loadStack(level.registryAccess(), state[1]);
                if (stack.isEmpty()) continue;
                double[] where = parsePosition(state[0]);
                // The saved tag is only the stack, so build a fresh entity around it.
                ItemEntity item = new ItemEntity(level, where[0], where[1], where[2], stack);
                // Keeps the recorded UUID so later records and lookups still refer to this stack.
                item.setUUID(UUID.fromString(uuid));
                // 20 ticks, one second, before it can be picked up.
                item.setPickUpDelay(20); // do not instantly hoover it back up
                // The level can refuse the entity, for example when the UUID is already in use. It
                // is only cached and counted when accepted.
                if (level.addWithUUID(item)) {
                    LIVE.put(UUID.fromString(uuid), item);
                    restored++;
                }
            } else if (live != null) {
                // Counted as well, so the total covers both recreated and removed stacks.
                live.discard();
                restored++;
            }
        }
        return restored;
    }

    private static double[] parsePosition(String encoded) {
        try {
            String[] parts = encoded.split(",");
            return new double[] {
                Double.parseDouble(parts[0]),
                Double.parseDouble(parts[1]),
                Double.parseDouble(parts[2])
            };
        } catch (RuntimeException broken) {
            // Anything that is not three numbers, including the gone marker "0", lands at 0, 64,
            // 0.
            return new double[] {0, 64, 0};
        }
    }

    public static TimelineObjects objects(ServerLevel level) {
        // Kept in each level's own data storage, so every dimension has a separate timeline. It is
        // created empty on first use.
        return level.getDataStorage().computeIfAbsent(TimelineObjects.TYPE);
    }

    /** Sets whether the timeline is rewriting the world, so the hooks record nothing. */
    public static void setApplying(boolean value) {
        applying = value;
    }

    /** Drops every remembered entity. */
    public static void clearLive() {
        LIVE.clear();
    }
}
