// Stand-in of the host (Forge): fires the events the game raises.
package net.minecraftforge.event;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public final class ForgeEventFactory {
    private ForgeEventFactory() {}

    /** Fires the placement event; returns whether it was cancelled. */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot snapshot, Direction direction) {
        return BlockEvent.EntityPlaceEvent.BUS.fire(new BlockEvent.EntityPlaceEvent(snapshot, entity));
    }
}
