// Stand-in of the host (Minecraft): an entity kind: its factory, name and box size.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public record EntityType<T extends Entity>(String descriptionId, float width, float height,
                                           BiFunction<EntityType<T>, Level, T> factory) {
    public T create(Level level) { return factory.apply(this, level); }

    /** Makes the entity, stands it on the block and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level);
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Reason ignored; Minecraft uses it when finalising mobs.
        return level.addFreshEntity(entity) ? entity : null;
    }
}
