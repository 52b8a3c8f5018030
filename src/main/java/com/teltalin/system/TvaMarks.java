package com.teltalin.system;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A small set of saved coordinate bookmarks, stored in the player's persistent data.
 *
 * <p>At most twelve are kept. Each stamps the day and hour it was set.
 */
public final class TvaMarks {
    public static final int MAX_MARKS = 12;

    private TvaMarks() {}

    /** A bookmark: a named position, the dimension it is in, and when it was set. */
    public record Mark(String label, String dimension, int x, int y, int z, long markedDay, int markedHour) {

        public String coordinates() {
            return x + ", " + y + ", " + z;
        }

        public String stamped() {
            // floorMod keeps the hour in 0..23. 0 shows as "12 AM", 13 as "1 PM", and -1 becomes
            // 23, "11 PM".
            int h = Math.floorMod(markedHour, 24);
            int display = h % 12;
            if (display == 0) display = 12;
            return String.format("day %d · %d %s", markedDay, display, h < 12 ? "AM" : "PM");
        }
    }

    private static final String KEY = "tva_marks";

    public static List<Mark> of(Entity player) {
        List<Mark> marks = new ArrayList<>();
        CompoundTag data = player.getPersistentData();
        // A player with no bookmarks reads as an empty list. Missing fields fall back to the
        // defaults below.
        ListTag list = data.getListOrEmpty(KEY);
        for (Tag tag : list) {
            if (tag instanceof CompoundTag c) {
                marks.add(new Mark(
                        c.getString("label").orElse("MARK"),
                        c.getString("dim").orElse("minecraft:overworld"),
                        c.getInt("x").orElse(0),
                        c.getInt("y").orElse(0),
                        c.getInt("z").orElse(0),
                        c.getLong("day").orElse(0L),
                        c.getInt("hour").orElse(0)));
            }
        }
        return marks;
    }

    /**
     * Adds a bookmark, dropping the oldest if the list is full.
     *
     * <p>The label defaults to a generated one ({@code MARK-01}, {@code MARK-02}, ...)
     * so the player never has to invent a name. They can rename it with
     * {@link #rename} afterwards.
     */
    public static void add(ServerPlayer player, ServerLevel level, int x, int y, int z) {
        List<Mark> marks = new ArrayList<>(of(player));
        if (marks.size() >= MAX_MARKS) {
            // The list keeps insertion order, so index 0 is the oldest and the list never exceeds
            // MAX_MARKS.
            marks.remove(0); // drop the oldest
        }
        long[] now = WorldTime.now(level);
        // The label is computed after the oldest is dropped, so its number is not counted.
        marks.add(new Mark(nextLabel(marks), level.dimension().identifier().toString(),
                x, y, z, now[0], (int) now[1]));
        write(player, marks);
    }

    /**
     * The next generated name: one past the highest generated number present, so
     * "MARK-03" follows "MARK-02" even after an earlier one is deleted.
     */
    public static String nextLabel(List<Mark> existing) {
        int next = 1;
        for (Mark m : existing) {
            if (m.label().startsWith("MARK-")) {
                try {
                    // "MARK-07" gives 8. A non-numeric suffix like "MARK-x" is skipped. Numbers of
                    // 100 and up print in full, as "MARK-100".
                    next = Math.max(next, Integer.parseInt(m.label().substring(5)) + 1);
                } catch (NumberFormatException ignored) {
                    // Not a generated name, so not counted.
                }
            }
        }
        return String.format("MARK-%02d", next);
    }

    public static void remove(ServerPlayer player, int index) {
        List<Mark> marks = of(player);
        if (index < 0 || index >= marks.size()) return;
        marks.remove(index);
        write(player, marks);
    }

    public static void clear(ServerPlayer player) {
        // Removing the key is enough: of() then returns an empty list.
        player.getPersistentData().remove(KEY);
    }

    /** Longest name accepted. */
    public static final int MAX_LABEL = 32;

    /**
     * Renames the bookmark at this index. Returns false if the index is out of range.
     *
     * <p>The name is trimmed and length-capped here rather than trusted as given.
     */
    public static boolean rename(ServerPlayer player, int index, String newLabel) {
        List<Mark> marks = of(player);
        if (index < 0 || index >= marks.size()) return false;
        String cleaned = newLabel == null ? "" : newLabel.strip();
        // Stripped first, then cut to MAX_LABEL characters. A name that is blank after stripping
        // gets a generated one.
        if (cleaned.length() > MAX_LABEL) cleaned = cleaned.substring(0, MAX_LABEL);
        Mark old = marks.get(index);
        marks.set(index, new Mark(cleaned.isEmpty() ? defaultLabel(marks) : cleaned,
                old.dimension(), old.x(), old.y(), old.z(), old.markedDay(), old.markedHour()));
        write(player, marks);
        return true;
    }

    /** Used when a name is cleared: a valid label, so an empty name is never saved. */
    private static String defaultLabel(List<Mark> marks) {
        // Unlike nextLabel, this takes the lowest free number. There are size + 1 candidates and
        // only size labels, so one is always free.
        for (int i = 1; i <= marks.size() + 1; i++) {
            String candidate = String.format("MARK-%02d", i);
            boolean taken = false;
            for (Mark m : marks) {
                if (m.label().equals(candidate)) { taken = true; break; }
            }
            if (!taken) return candidate;
        }
        return "MARK";
    }

    /** Writes the whole list back to the player. */
    public static void write(ServerPlayer player, List<Mark> marks) {
        ListTag list = new ListTag();
        for (Mark mark : marks) {
            CompoundTag c = new CompoundTag();
            c.putString("label", mark.label());
            c.putString("dim", mark.dimension());
            c.putInt("x", mark.x());
            c.putInt("y", mark.y());
            c.putInt("z", mark.z());
            c.putLong("day", mark.markedDay());
            c.putInt("hour", mark.markedHour());
            list.add(c);
        }
        // Replaces the whole stored list, so indexes follow the order given here.
        player.getPersistentData().put(KEY, list);
    }

    /** The bookmark at an index, or null if it does not exist. */
    public static Mark at(ServerPlayer player, int index) {
        List<Mark> marks = of(player);
        if (index < 0 || index >= marks.size()) return null;
        return marks.get(index);
    }

    /** True for a mark in this level's dimension. */
    public static boolean sameDimension(ServerLevel level, Mark mark) {
        return mark.dimension().equals(level.dimension().identifier().toString());
    }
}
