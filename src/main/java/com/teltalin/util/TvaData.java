/*
 * Reads and writes TVA state in two places: the custom-data component of an item stack, and the
 * persistent-data compound of an entity. Each item setter calls read, changes one key, then calls
 * write, which replaces the whole component. Because of that, other keys survive only because they
 * were read first. Entity accessors change the persistent compound directly and have no write
 * step. Getters return 0, false, an empty string or an empty array when a key is missing.
 */
package com.teltalin.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Typed accessors for TVA-specific item custom data and entity persistent-data tags. Item data
 * lives in the {@link CustomData} component and is updated read-modify-write through here.
 */
public final class TvaData {

    /**
     * Only static members, so no instance is needed.
     */
    private TvaData() {}

    public static final String VARIANT_KEY = "tva_variant";
    public static final String FROZEN_UNTIL = "tva_frozen_until";
    public static final String FROZEN_BY = "tva_frozen_by";
    public static final String TIMELINE = "tva_timeline";
    public static final String ANCHOR = "tva_anchor";

    /**
     * A stack with no custom data yields a new empty tag, so callers never get null.
     */
    public static CompoundTag read(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag() : new CompoundTag();
    }

    /**
     * Stores the given tag as the stack's whole custom data, so keys missing from the tag are
     * dropped.
     */
    public static void write(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static int getInt(ItemStack stack, String key, int fallback) {
        return read(stack).getInt(key).orElse(fallback);
    }

    public static long getLong(ItemStack stack, String key, long fallback) {
        return read(stack).getLong(key).orElse(fallback);
    }

    /**
     * Follows the same read-modify-write as every setter here, so the stack's other keys are
     * carried over.
     */
    public static void setInt(ItemStack stack, String key, int value) {
        CompoundTag tag = read(stack);
        tag.putInt(key, value);
        write(stack, tag);
    }

    public static void setLong(ItemStack stack, String key, long value) {
        CompoundTag tag = read(stack);
        tag.putLong(key, value);
        write(stack, tag);
    }

    public static boolean getBoolean(ItemStack stack, String key) {
        return read(stack).getBoolean(key).orElse(false);
    }

    public static void setBoolean(ItemStack stack, String key, boolean value) {
        CompoundTag tag = read(stack);
        tag.putBoolean(key, value);
        write(stack, tag);
    }

    public static String getString(ItemStack stack, String key) {
        return read(stack).getString(key).orElse("");
    }

    public static void setString(ItemStack stack, String key, String value) {
        CompoundTag tag = read(stack);
        tag.putString(key, value);
        write(stack, tag);
    }

    public static int[] getIntArray(ItemStack stack, String key) {
        // A missing key yields a new zero-length array, so callers can loop over it without a null
        // check.
        return read(stack).getIntArray(key).orElse(new int[0]);
    }

    public static void setIntArray(ItemStack stack, String key, int[] value) {
        CompoundTag tag = read(stack);
        tag.putIntArray(key, value);
        write(stack, tag);
    }

    /**
     * Rewrites the component even when the key was absent, leaving the other keys as they were.
     */
    public static void remove(ItemStack stack, String key) {
        CompoundTag tag = read(stack);
        tag.remove(key);
        write(stack, tag);
    }

    /** Reads the variant id off an entity's persistent data; {@code 0} when unset. */
    public static int variantOf(Entity e) {
        return e.getPersistentData().getInt(VARIANT_KEY).orElse(0);
    }

    public static void setVariant(Entity e, int id) {
        e.getPersistentData().putInt(VARIANT_KEY, id);
    }

    /**
     * The value is 0 when unset, which any caller comparing it to a tick sees as never frozen.
     */
    public static int frozenUntil(Entity e) {
        return e.getPersistentData().getInt(FROZEN_UNTIL).orElse(0);
    }

    public static void setFrozenUntil(Entity e, int tick) {
        e.getPersistentData().putInt(FROZEN_UNTIL, tick);
    }

    /**
     * The value is 0 when unset.
     */
    public static long frozenBy(Entity e) {
        return e.getPersistentData().getLong(FROZEN_BY).orElse(0L);
    }

    public static void setFrozenBy(Entity e, long uuid) {
        e.getPersistentData().putLong(FROZEN_BY, uuid);
    }

    public static List<String> timeline(Entity e) {
        List<String> out = new ArrayList<>();
        ListTag list = e.getPersistentData().getListOrEmpty(TIMELINE);
        // Entries that are not compounds are skipped, and a compound without "t" adds an empty
        // string, so the result keeps push order.
        for (Tag t : list) if (t instanceof CompoundTag c) out.add(c.getString("t").orElse(""));
        return out;
    }

    /** Appends a line to the entity's timeline, dropping the oldest entries beyond {@code cap}. */
    public static void pushTimeline(Entity e, String line, int cap) {
        // Each line is wrapped in a compound under "t", the shape that timeline reads back.
        CompoundTag entry = new CompoundTag();
        entry.putString("t", line);
        CompoundTag persistent = e.getPersistentData();
        ListTag list = persistent.getListOrEmpty(TIMELINE);
        list.add(entry);
        // The cap is raised to at least 1, so the newest line is always kept. With cap 3 and three
        // stored lines, the add makes four and one removal of index 0 leaves the newest three.
        while (list.size() > Math.max(1, cap)) {
            list.remove(0);
        }
        // Storing the list again makes sure it is kept under TIMELINE even when the key was absent
        // before.
        persistent.put(TIMELINE, list);
    }

    /**
     * Writes the player's return point on their persistent-data record.
     */
    public static void setAnchor(Entity player, String dim, int x, int y, int z) {
        // The anchor is built as a new compound, so any earlier anchor is replaced whole.
        CompoundTag tag = new CompoundTag();
        tag.putString("dim", dim);
        tag.putInt("x", x);
        tag.putInt("y", y);
        tag.putInt("z", z);
        player.getPersistentData().put(ANCHOR, tag);
    }

    public static CompoundTag anchor(Entity player) {
        // Returns null when no anchor is set, so callers must check before reading "dim" or the
        // coordinates.
        return player.getPersistentData().getCompound(ANCHOR).orElse(null);
    }

    public static void clearAnchor(Entity player) {
        player.getPersistentData().remove(ANCHOR);
    }
}
