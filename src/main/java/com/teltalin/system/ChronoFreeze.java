package com.teltalin.system;

import com.teltalin.TvaConfig;
import com.teltalin.TvaMessages;
import com.teltalin.util.TvaData;
import com.teltalin.util.TvaFeedback;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Chrono-lock &mdash; the Mobile's temporal freeze.
 * Freezing grabs every nearby living mob and locks it: AI is switched off and motion is stopped
 * until the hold window expires. Costs mobile charge, runs on a cooldown the mobile tracks, never
 * touches players, and unfreezes cleanly when the window ends.
 *
 * <p>Two {@link TvaData} slots carry the lock state, both non-zero only on frozen mobs:
 * <b>frozen_until</b> (absolute game-time) and <b>frozen_by</b> (the freezing player's UUID halves
 * XORed together, so a player can release only their own locks).</p>
 *
 * <p>Locked mobs near a player are found and re-locked by the {@link #tickFor} scan every few
 * ticks.</p>
 */
public final class ChronoFreeze {

    private ChronoFreeze() {
    }

    /**
     * Locks every living mob within {@code radius} blocks of {@code caster} for {@code durationTicks}.
     *
     * @return how many mobs were frozen
     */
    public static int freeze(ServerPlayer caster, int radius, int durationTicks) {
        // Both the entity scan and the sound use the caster's own level, so only that dimension is
        // affected.
        ServerLevel level = caster.level();
        long now = level.getGameTime();
        UUID owner = caster.getUUID();
        AABB area = caster.getBoundingBox().inflate(radius);
        // The area is a box grown by radius on every side, so its corners reach past radius.
        // Passing the caster excludes it from the results.
        List<Entity> targets = level.getEntities(caster, area, ChronoFreeze::isLockable);
        int locked = 0;
        for (Entity target : targets) {
            // Extend rather than shorten an existing hold. frozen_until is clamped to int for the
            // stored slot; long math keeps large durations from overflowing before the clamp.
            long until = Math.max(now + durationTicks, TvaData.frozenUntil(target));
            TvaData.setFrozenUntil(target, (int) Math.min(until, Integer.MAX_VALUE));
            // The latest caster overwrites frozen_by, so only they can release this mob through
            // releaseAllLockedBy.
            TvaData.setFrozenBy(target, owner.getMostSignificantBits() ^ owner.getLeastSignificantBits());
            lock(target);
            locked++;
        }
        // A little electric ring confirms the freeze even when no mobs were caught.
        double r = Math.max(1.0, radius);
        for (int i = 0; i < 64; i++) {
            // 64 evenly spaced points around the circle, 2π/64 radians apart.
            double a = Math.PI * 2 * i / 64.0;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                caster.getX() + Math.cos(a) * r, caster.getY() + 0.4, caster.getZ() + Math.sin(a) * r,
                3, 0.1, 0.4, 0.1, 0.0);
        }
        level.playSound(null, caster.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6F, 1.4F);
        return locked;
    }

    private static boolean isLockable(Entity e) {
        // Only living mobs qualify; dead or dying ones are skipped.
        return e instanceof Mob && !(e instanceof Player) && e.isAlive();
    }

    /**
     * Applies the lock: no AI, no target, zero motion. Cheap enough to re-apply every few ticks.
     */
    public static void lock(Entity entity) {
        if (entity instanceof Mob mob) {
            mob.setNoAi(true);
            // Clearing the target stops the mob from keeping its current victim while frozen.
            mob.setTarget(null);
        }
        // Motion is zeroed for any entity, including ones that are not a Mob.
        entity.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Freeze upkeep around one player, run every 5 game ticks: expired locks are released, live ones
     * are re-locked and sparkle softly once a second.
     */
    public static void tickFor(Player player) {
        // Callers may invoke this every tick; only game times divisible by 5 do work.
        if (!(player.level() instanceof ServerLevel level) || level.getGameTime() % 5 != 0) {
            return;
        }
        long now = level.getGameTime();
        // Only locks within 48 blocks of this player are re-locked or released here. A mob near
        // several players is handled once per player, which is harmless because lock and release
        // can repeat.
        AABB scan = player.getBoundingBox().inflate(48.0);
        // Mobs that were never frozen, or were released (slot zeroed), are not matched.
        for (Entity entity : level.getEntities(player, scan, e -> TvaData.frozenUntil(e) > 0)) {
            int until = TvaData.frozenUntil(entity);
            // The stored int is widened for the comparison. A hold ending exactly now is released
            // rather than kept one more scan.
            if (until <= now) {
                release(entity);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    entity.getX(), entity.getY() + entity.getBbHeight() / 2.0, entity.getZ(), 8, 0.2, 0.3, 0.2, 0.02);
                continue;
            }
            lock(entity);
            // now is already a multiple of 5, so this passes on every fourth scan, once per 20
            // ticks (one second).
            if (now % 20 == 0) {
                level.sendParticles(ParticleTypes.SOUL,
                    entity.getX(), entity.getY() + entity.getBbHeight() / 2.0, entity.getZ(), 2, 0.3, 0.4, 0.3, 0.01);
            }
        }
    }

    /** Clears the lock state and gives the mob its AI back. */
    public static void release(Entity entity) {
        // Zeroing both slots drops the mob out of the tickFor and releaseAllLockedBy scans.
        TvaData.setFrozenUntil(entity, 0);
        TvaData.setFrozenBy(entity, 0);
        if (entity instanceof Mob mob) {
            mob.setNoAi(false);
        }
        // Any leftover motion is cleared so the mob does not lurch when its AI resumes.
        entity.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Frees every mob locked by {@code player} within 96 blocks.
     */
    public static void releaseAllLockedBy(Player player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Must match the key written in freeze, or this player's locks will not be found.
        long owner = player.getUUID().getMostSignificantBits() ^ player.getUUID().getLeastSignificantBits();
        // Twice the 48-block upkeep range.
        AABB scan = player.getBoundingBox().inflate(96.0);
        for (Entity entity : level.getEntities(player, scan,
            e -> TvaData.frozenBy(e) == owner && TvaData.frozenUntil(e) > 0)) {
            release(entity);
        }
    }

    /**
     * Performs a chrono-lock if affordable and off cooldown, returns whether it fired.
     */
    public static boolean performFreeze(ServerPlayer player) {
        // With no Mobile held the cooldown reads 0, so this check passes and the noMobile message
        // follows later.
        int cd = MobileAbilities.freezeCooldown(player);
        if (cd > 0) {
            TvaFeedback.actionBar(player, TvaMessages.freezeCooling(cd));
            return false;
        }
        if (TvaConfig.freezeRequiresReactor && !MobileAbilities.hasReactorNearby(player)) {
            TvaFeedback.actionBar(player, TvaMessages.needsReactor());
            return false;
        }
        ItemStack mobile = MobileAbilities.mobileStack(player);
        if (mobile == null) {
            TvaFeedback.actionBar(player, TvaMessages.noMobile());
            return false;
        }
        if (TimeTravel.charge(mobile) < TvaConfig.freezeCost) {
            TvaFeedback.actionBar(player, TvaMessages.outOfCharge());
            return false;
        }
        // Charge is spent and the cooldown started even when no mob was caught (n == 0).
        int n = freeze(player, TvaConfig.freezeRadius, TvaConfig.freezeDurationTicks);
        TimeTravel.addCharge(mobile, -TvaConfig.freezeCost);
        MobileAbilities.setFreezeCooldown(player, TvaConfig.freezeCooldownTicks);
        // Integer division truncates: 70 ticks shows as 3 here, while the log below records 3.5s.
        TvaFeedback.actionBar(player, TvaMessages.frozen(n, TvaConfig.freezeDurationTicks / 20));
        TimeTravel.log(player, "Chrono-lock on " + n + " variants for "
            + (TvaConfig.freezeDurationTicks / 20.0) + "s");
        return true;
    }
}
