// Stand-in of the host (Minecraft): an entity with health and effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 10f;
    private final List<MobEffectInstance> effects = new ArrayList<>();

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0; }

    /**
     * The effect is appended with no merging, whereas the host combines it with an existing effect
     * of that type.
     */
    public boolean addEffect(MobEffectInstance effect) { return effects.add(effect); }
}
