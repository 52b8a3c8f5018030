// Stand-in of the host (Forge): block break, placement and neighbour-notification events.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.bus.EventBus;

public abstract class BlockEvent {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }

    /** A player is about to break a block; a DENY result keeps it. */
    public static final class BreakEvent extends BlockEvent {
        public static final EventBus<BreakEvent> BUS = EventBus.create(BreakEvent.class);
        private final Player player;
        private Result result;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player, Result result) {
            super(level, pos, state);
            this.player = player;
            this.result = result;
        }

        public Player getPlayer() { return player; }

        public Result getResult() { return result; }

        public void setResult(Result result) { this.result = result; }
    }

    /** An entity placed a block; the snapshot holds what it replaced. */
    public static final class EntityPlaceEvent extends BlockEvent {
        public static final CancellableEventBus<EntityPlaceEvent> BUS = CancellableEventBus.create(EntityPlaceEvent.class);
        private final BlockSnapshot snapshot;
        private final Entity entity;

        /**
         * Takes no placed-against state, unlike Forge's event, which also carries the block placed
         * against.
         */
        public EntityPlaceEvent(BlockSnapshot snapshot, Entity entity) {
            super(snapshot.getLevel(), snapshot.getPos(), snapshot.getLevel().getBlockState(snapshot.getPos()));
            this.snapshot = snapshot;
            this.entity = entity;
        }

        public BlockSnapshot getBlockSnapshot() { return snapshot; }

        public Entity getEntity() { return entity; }
    }

    /** A block told its neighbours it changed. */
    public static final class NeighborNotifyEvent extends BlockEvent {
        public static final EventBus<NeighborNotifyEvent> BUS = EventBus.create(NeighborNotifyEvent.class);

        /**
         * Carries no notified sides or forced redstone update flag, both of which Forge's event
         * holds.
         */
        public NeighborNotifyEvent(Level level, BlockPos pos, BlockState state) { super(level, pos, state); }
    }
}
