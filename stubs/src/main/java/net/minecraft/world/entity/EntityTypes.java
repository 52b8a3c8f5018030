// Stand-in of the host (Minecraft): the entity kinds the mod and the stand-in use.
package net.minecraft.world.entity;

public final class EntityTypes {
    private EntityTypes() {}

    public static final EntityType<Mob> PIG = new EntityType<>("entity.minecraft.pig", 0.9f, 0.9f, Mob::new);
}
