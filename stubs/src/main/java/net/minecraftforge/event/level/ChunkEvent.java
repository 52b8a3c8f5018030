// Stand-in of the host (Forge): chunk events.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ChunkEvent {
    private ChunkEvent() {}

    /** A chunk was loaded (here: made) for the first time in this run. */
    public record Load(LevelChunk getChunk, Level getLevel) {
        public static final EventBus<Load> BUS = EventBus.create(Load.class);
    }
}
