// Stand-in of the host (Minecraft): the server's clocks, each a running tick count.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class ServerClockManager {
    private final Map<WorldClock, Long> ticks = new HashMap<>();

    public long getTotalTicks(Holder<WorldClock> clock) { return ticks.getOrDefault(clock.value(), 0L); }

    public void setTotalTicks(Holder<WorldClock> clock, long value) { ticks.put(clock.value(), value); }

    public void addTicks(Holder<WorldClock> clock, long delta) { setTotalTicks(clock, getTotalTicks(clock) + delta); }
}
