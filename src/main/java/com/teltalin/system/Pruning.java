package com.teltalin.system;

import com.teltalin.TvaMessages;
import com.teltalin.util.TvaEntityName;
import com.teltalin.util.TvaFeedback;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Removing alternate-timeline variants from existence. Kills by discarding the entity, not as player damage. */
public final class Pruning {
    private Pruning() {}

    /** Prune a living entity. Returns true if it was a valid variant we removed. */
    public static boolean prune(Entity entity, ServerPlayer pruner) {
        // Entities that are dead or not living return false before any particles or sounds, so the
        // caller knows nothing was removed.
        if (!(entity instanceof LivingEntity living) || !living.isAlive()) return false;
        if (!(entity.level() instanceof ServerLevel level)) return false;
        // The name is read before removal because the action-bar message and the log use it
        // afterwards.
        String name = TvaEntityName.of(living);

        level.sendParticles(ParticleTypes.SOUL, living.getX(), living.getY() + living.getBbHeight() / 2.0, living.getZ(),
                40, living.getBbWidth() / 2.0, living.getBbHeight() / 2.0, living.getBbWidth() / 2.0, 0.02);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, living.getX(), living.getY() + living.getBbHeight() / 2.0,
                living.getZ(), 25, 0.4, living.getBbHeight() / 2.0, 0.4, 0.05);
        level.playSound(null, living.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.6f, 0.7f);
        level.playSound(null, living.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8f, 1.6f);
        // Removed with reason DISCARDED rather than through damage.
        living.remove(Entity.RemovalReason.DISCARDED);

        // With no pruner the entity is still removed; only the message, log entry and variant
        // count are skipped.
        if (pruner != null) {
            TvaFeedback.actionBar(pruner, TvaMessages.pruned(name));
            TimeTravel.log(pruner, "Pruned variant " + name);
            TimeTravel.bumpVariant(pruner);
        }
        return true;
    }

    /** Prune any entity, living or not. No name check. */
    public static void pruneNonLiving(Entity entity) {
        if (entity.level() instanceof ServerLevel level) {
            level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 0.6f, 1.8f);
        }
        entity.discard();
    }

    /** True for our own damage types (message id contains the mod id). */
    public static boolean isTemporal(DamageSource source) {
        // This is a substring match, so any message id containing "teltalin" anywhere counts.
        return source != null && source.getMsgId().contains("teltalin");
    }
}
