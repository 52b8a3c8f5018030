package com.teltalin.system;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;

/**
 * Thin wrapper around the overworld world clock.
 *
 * <p>A day is 24000 ticks and an hour is 1000 ticks. The mapping is shifted so tick 0 reads
 * 06:00 on day 0; the day count is unbounded and the wall-clock hour is derived with floorMod.
 */
public final class WorldTime {

    public static final int TICKS_PER_DAY = 24_000;

    private WorldTime() {}

    /**
     * The overworld clock holder. Fails fast if no overworld clock is registered.
     */
    private static Holder<WorldClock> overworldClock(ServerLevel level) {
        return level.registryAccess().get(WorldClocks.OVERWORLD)
                .orElseThrow(() -> new IllegalStateException("no overworld clock registered"));
    }

    /**
     * Current in-world time for {@code level} as {@code [day, hour24, minute]}.
     * {@code day} starts at 0 and rolls over at 06:00.
     */
    public static long[] now(ServerLevel level) {
        long ticks = level.getOverworldClockTime();
        long day = Math.floorDiv(ticks, TICKS_PER_DAY);
        long t = Math.floorMod(ticks, TICKS_PER_DAY);
        // t is already in 0..23999, so plain division is enough. For example, t = 18000 gives 18 +
        // 6 = 24, which wraps to hour 0 (midnight).
        long hour24 = Math.floorMod((t / 1000) + 6, 24);
        // Each hour spans 1000 ticks, so the ticks into the hour scale to minutes. For example,
        // 500 ticks gives 30.
        long minute = Math.floorMod(t, 1000) * 60 / 1000;
        return new long[] {day, hour24, minute};
    }

    /** Wall-clock hour (0..23) for a tick-into-day. */
    public static long tickToHour(long tickOfDay) {
        // floorDiv keeps negative ticks on the right hour. For example, -1000 gives 5.
        return Math.floorMod(Math.floorDiv(tickOfDay, 1000) + 6, 24);
    }

    /** Minute inside the current hour (0..59) for a tick-into-day. */
    public static long minuteOf(long tickOfDay) {
        return Math.floorMod(tickOfDay, 1000) * 60 / 1000;
    }

    /** Tick-into-day for a wall-clock hour (0..23) — inverse of {@link #tickToHour}. */
    public static long hourToTick(int hour24) {
        // Hours count from 06:00. For example, hour 6 gives tick 0 and hour 5 gives tick 23000,
        // the last hour of that day.
        return Math.floorMod(hour24 - 6, 24) * 1000L;
    }

    /**
     * Set {@code level}'s overworld clock so it reads {@code hour24} on {@code day}.
     * Negative days are clamped to 0 and the hour is wrapped into 0..23.
     */
    public static void setTime(ServerLevel level, long day, int hour24) {
        day = Math.max(0, day);
        hour24 = Math.floorMod(hour24, 24);
        long ticks = day * TICKS_PER_DAY + hourToTick(hour24);
        level.clockManager().setTotalTicks(overworldClock(level), ticks);
    }

    /**
     * Jump time by a whole number of days (24 hours each).
     */
    public static void shiftDays(ServerLevel level, long days) {
        shiftHours(level, (int) (days * 24));
    }

    /**
     * Jump time by a whole number of hours. Positive moves forward, negative moves backward;
     * zero does nothing.
     */
    public static void shiftHours(ServerLevel level, int hours) {
        if (hours == 0) return;
        level.clockManager().addTicks(overworldClock(level), hours * 1000);
    }

    /**
     * "Now" as a single hour count: {@code day * 24} plus the hours since 06:00 of that day.
     */
    public static long hourIndex(ServerLevel level) {
        long[] now = now(level);
        // Dividing the tick by 1000 turns the wall-clock hour back into hours since 06:00. For
        // example, 03:00 gives 21.
        return now[0] * 24 + hourToTick((int) now[1]) / 1000;
    }

    /** Hour index for a {@code (day, hour)} position — the same scale as {@link #hourIndex(ServerLevel)}. */
    public static long hourIndex(long day, int hour) {
        // Day is clamped the same way as in setTime, so both produce matching indices.
        return Math.max(0, day) * 24 + hourToTick(hour) / 1000;
    }

    /** Human-readable "day 3 · 9 PM". */
    public static String format(long day, int hour24) {
        hour24 = Math.floorMod(hour24, 24);
        String ampm = hour24 < 12 ? "AM" : "PM";
        // Both 0 and 12 display as 12, and 13 displays as 1.
        int h12 = hour24 == 0 ? 12 : hour24 % 12 == 0 ? 12 : hour24 % 12;
        return String.format("day %d · %d %s", day, h12, ampm);
    }
}
