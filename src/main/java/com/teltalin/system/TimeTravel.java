package com.teltalin.system;

import com.teltalin.TvaConfig;
import com.teltalin.TvaMessages;
import com.teltalin.util.TvaData;
import com.teltalin.util.TvaEntityName;
import com.teltalin.util.TvaFeedback;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The TemPad itself: what it stores, how a time-hop works, and how jumps are logged.
 */
public final class TimeTravel
{
    private TimeTravel() {}

    private static final Random RANDOM = new Random();

    /** Hop charge (int). Spent at {@link TvaConfig#hopCost}. */
    public static final String KEY_CHARGE = "tva_charge";
    /** Pin position (int[3]) + dimension of the target timeline. */
    public static final String KEY_PIN_POS = "tva_pin_pos";
    public static final String KEY_PIN_DIM = "tva_pin_dimension";
    /** Last hop game-time, for the cooldown. */
    public static final String KEY_LAST_HOP = "tva_last_hop";

    // --- energy & pin ---

    public static int charge(ItemStack gadget)
    {
        return TvaData.getInt(gadget, KEY_CHARGE, 0);
    }

    public static void setCharge(ItemStack gadget, int value)
    {
        TvaData.setInt(gadget, KEY_CHARGE, Math.max(0, Math.min(value, TvaConfig.tempadMaxCharge)));
    }

    public static void addCharge(ItemStack gadget, int amount)
    {
        setCharge(gadget, charge(gadget) + amount);
    }

    public static boolean hasPin(ItemStack gadget)
    {
        return TvaData.getIntArray(gadget, KEY_PIN_POS).length == 3;
    }

    public static void setPin(ItemStack gadget, Level level, BlockPos pos)
    {
        setPin(gadget, level.dimension().identifier().toString(), pos);
    }

    public static void setPin(ItemStack gadget, String dimensionId, BlockPos pos)
    {
        TvaData.setIntArray(gadget, KEY_PIN_POS, new int[] {pos.getX(), pos.getY(), pos.getZ()});
        TvaData.setString(gadget, KEY_PIN_DIM, dimensionId);
    }

    public static void clearPin(ItemStack gadget)
    {
        TvaData.remove(gadget, KEY_PIN_POS);
        TvaData.remove(gadget, KEY_PIN_DIM);
    }

    public static String pinDimension(ItemStack gadget)
    {
        return TvaData.getString(gadget, KEY_PIN_DIM);
    }

    // --- variants & the timeline log ---

    /** The variant number of an entity: how many times it has been warped. */
    public static int variant(Entity entity)
    {
        return TvaData.variantOf(entity);
    }

    /** Increments the entity's variant number and returns the new value. */
    public static int bumpVariant(Entity entity)
    {
        int next = variant(entity) + 1;
        TvaData.setVariant(entity, next);
        return next;
    }

    public static void setVariant(Entity entity, int variant)
    {
        TvaData.setVariant(entity, variant);
    }

    /** Appends an entry to a player's timeline and prunes to the configured size. */
    public static void log(ServerPlayer player, String entry)
    {
        TvaData.pushTimeline(player, entry, TvaConfig.timelineLogSize);
        if (TvaConfig.announceTimeline)
        {
            ServerLevel level = player.level();
            level.getServer().sendSystemMessage(Component.literal(
                "[" + TvaEntityName.of(player) + "] " + entry));
        }
    }

    public static List<String> log(ServerPlayer player)
    {
        return TvaData.timeline(player);
    }

    // --- hop ---

    /**
     * Starts a time-hop with the gadget. With the travel animation enabled the jump completes
     * when the animation ends, otherwise immediately. Returns whether the hop started.
     */
    public static boolean hop(ServerPlayer player, ItemStack gadget)
    {
        boolean started = startHop(player, gadget);
        if (!started)
        {
            // The hop did not start: drop any clock the caller marked, so a later,
            // unrelated hop can never inherit it.
            EXPLICIT_CLOCK.remove(player.getUUID());
        }
        return started;
    }

    /** Sets the last hop time far in the past, so the next hop is not held by the cooldown. */
    public static void clearCooldown(ItemStack gadget)
    {
        TvaData.setInt(gadget, KEY_LAST_HOP, -1073741824);
    }

    private static boolean startHop(ServerPlayer player, ItemStack gadget)
    {
        if (!TvaConfig.allowTemporalHop)
        {
            TvaFeedback.actionBar(player, TvaMessages.travelDisabled());
            return false;
        }
        // A sequence already in progress blocks a second one.
        if (TemporalTravelFX.isTravelling(player))
        {
            TvaFeedback.actionBar(player, TvaMessages.alreadyTravelling());
            return false;
        }
        long now = player.level().getGameTime();
        long lastHop = TvaData.getLong(gadget, KEY_LAST_HOP, 0L);
        if (TvaConfig.hopCooldownTicks > 0 && (now - lastHop) < TvaConfig.hopCooldownTicks)
        {
            long remaining = TvaConfig.hopCooldownTicks - (now - lastHop);
            TvaFeedback.actionBar(player, TvaMessages.cooldown(remaining));
            return false;
        }
        if (charge(gadget) < TvaConfig.hopCost)
        {
            TvaFeedback.actionBar(player, TvaMessages.outOfCharge());
            return false;
        }

        ServerLevel from = player.level();
        BlockPos destination;
        if (hasPin(gadget))
        {
            String pinnedDim = pinDimension(gadget);
            if (!pinnedDim.equals(from.dimension().identifier().toString()))
            {
                TvaFeedback.actionBar(player, TvaMessages.wrongDimension());
                return false;
            }
            int[] pin = TvaData.getIntArray(gadget, KEY_PIN_POS);
            destination = new BlockPos(pin[0], pin[1], pin[2]);
            if (!isSafe(from, destination)) destination = nearestSafe(from, destination);
        }
        else
        {
            // No pin - jump to a random safe spot within ~24 blocks.
            BlockPos base = player.blockPosition();
            destination = nearestSafe(from, base.offset(
                RANDOM.nextInt(48) - 24, RANDOM.nextInt(16) - 6, RANDOM.nextInt(48) - 24));
        }

        addCharge(gadget, -TvaConfig.hopCost);
        TvaData.setInt(gadget, KEY_LAST_HOP, (int) now);

        int duration = TemporalTravelFX.durationTicks();
        if (duration > 0)
        {
            return TemporalTravelFX.begin(player, destination, duration);
        }
        // Animation disabled: finish the jump immediately.
        travel(player, from, destination);
        onArrived(player, destination);
        return true;
    }

    /**
     * Final step of a time-hop, run once the player is at the destination: shifts the world clock
     * unless one was set explicitly (then switches the timeline's blocks and items to the current
     * hour), logs the jump, bumps the variant and notifies the TemPad menu.
     */
    public static void onArrived(ServerPlayer player, BlockPos destination)
    {
        ServerLevel level = player.level();
        boolean clockWasChosen = consumeExplicitClock(player);
        if (!clockWasChosen)
        {
            // Shift the clock by a random number of hours.
            shiftClock(level);
        }
        else
        {
            // The clock was already set: switch the timeline to its current hour.
            long hour = WorldTime.hourIndex(level);
            int rebuilt = Timeline.switchTo(level, hour);
            String moved = TimelineItems.switchTo(level, hour);
            long[] clock = WorldTime.now(level);
            log(player, "Landed on " + WorldTime.format(clock[0], (int) clock[1])
                + " - " + rebuilt + " blocks, " + moved + " restored to how they were");
        }

        int variant = bumpVariant(player);
        log(player, "Time jump to " + describe(level, destination) + " - variant #" + variant);
        TvaFeedback.actionBar(player, TvaMessages.hopped(describe(level, destination)));
        TemPadMenu.onArrived(player, destination);
    }

    /** Teleports the player, with portal and electric-spark particles at both ends. */
    public static void travel(ServerPlayer player, ServerLevel level, BlockPos destination)
    {
        BlockPos origin = player.blockPosition();
        level.sendParticles(ParticleTypes.PORTAL, origin.getX() + 0.5, origin.getY() + 1.0,
            origin.getZ() + 0.5, 48, 0.6, 1.0, 0.6, 0.08);
        level.playSound(null, origin, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.8f, 1.2f);

        player.teleportTo(level, destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5,
            Set.of(), player.getYRot(), player.getXRot(), true);

        ServerLevel target = player.level();
        target.sendParticles(ParticleTypes.PORTAL, destination.getX() + 0.5, destination.getY() + 1.0,
            destination.getZ() + 0.5, 48, 0.6, 1.0, 0.6, 0.08);
        target.sendParticles(ParticleTypes.ELECTRIC_SPARK, destination.getX() + 0.5, destination.getY() + 1.2,
            destination.getZ() + 0.5, 30, 0.5, 0.8, 0.5, 0.1);
        target.playSound(null, destination, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    /**
     * Shifts the world clock by a random non-zero number of hours, at most
     * {@link TvaConfig#timeShiftHours} either way. No-op when shifting is off or the range is zero.
     */
    public static void shiftClock(ServerLevel level)
    {
        if (!TvaConfig.shiftWorldTime || TvaConfig.timeShiftHours <= 0) return;
        int hours = RANDOM.nextInt(TvaConfig.timeShiftHours * 2 + 1) - TvaConfig.timeShiftHours;
        if (hours == 0) hours = 1; // a hop always moves the clock
        WorldTime.shiftHours(level, hours);
    }

    /**
     * Marks the player's next hop as "clock already set": the random clock shift is skipped and
     * the timeline switches to the hour the clock now stands at. Consumed by the hop that
     * arrives, or discarded by {@link #hop} when the hop does not start.
     */
    public static void markExplicitClock(ServerPlayer player)
    {
        EXPLICIT_CLOCK.add(player.getUUID());
    }

    private static boolean consumeExplicitClock(ServerPlayer player)
    {
        return EXPLICIT_CLOCK.remove(player.getUUID());
    }

    private static final Set<UUID> EXPLICIT_CLOCK =
        ConcurrentHashMap.newKeySet();

    public static String describe(ServerLevel level, BlockPos pos)
    {
        return "x=" + pos.getX() + " y=" + pos.getY() + " z=" + pos.getZ();
    }

    public static boolean isSafe(ServerLevel level, BlockPos pos)
    {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
            && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty();
    }

    public static BlockPos nearestSafe(ServerLevel level, BlockPos wanted)
    {
        if (isSafe(level, wanted)) return wanted;
        for (int radius = 1; radius <= 24; radius++)
        {
            for (int dx = -radius; dx <= radius; dx++)
            {
                for (int dy = -radius; dy <= radius; dy++)
                {
                    for (int dz = -radius; dz <= radius; dz++)
                    {
                        if (Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) != radius) continue;
                        BlockPos candidate = wanted.offset(dx, dy, dz);
                        if (isSafe(level, candidate)) return candidate;
                    }
                }
            }
        }
        return wanted;
    }
}
