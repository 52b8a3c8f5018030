package com.teltalin.system;

import com.teltalin.TvaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Plays the visual/audio sequence of a temporal jump, in two stages:
 *
 * <ul>
 *   <li><b>Opening</b> - a particle doorway forms in front of the player at the ORIGIN, with a
 *       widening ground ring and rising sounds; when it completes, the player is teleported.</li>
 *   <li><b>Arriving</b> - the doorway appears at the DESTINATION and fades out again.</li>
 * </ul>
 */
public final class TemporalTravelFX
{
    private TemporalTravelFX() {}

    private enum Stage { OPENING, ARRIVING }

    private static final class Pending
    {
        final ServerPlayer player;
        final UUID playerId;
        final BlockPos origin;
        final BlockPos destination;
        final Direction facing;
        final float yaw;
        final float pitch;
        final int openTicks;
        final int arriveTicks;
        int elapsed;
        Stage stage = Stage.OPENING;

        Pending(ServerPlayer player, BlockPos destination, int openTicks, int arriveTicks)
        {
            this.player = player;
            this.playerId = player.getUUID();
            this.origin = player.blockPosition();
            this.destination = destination;
            this.facing = Direction.fromYRot(player.getYRot());
            this.yaw = player.getYRot();
            this.pitch = player.getXRot();
            this.openTicks = Math.max(1, openTicks);
            this.arriveTicks = Math.max(1, arriveTicks);
        }
    }

    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    // Doorway size (blocks): half-width, offset of the base above the block, height.
    private static final double HALF_WIDTH = 1.05;
    private static final double BASE_HEIGHT = 0.15;
    private static final double DOOR_HEIGHT = 2.9;

    public static boolean isTravelling(ServerPlayer player)
    {
        return PENDING.containsKey(player.getUUID());
    }

    /**
     * Queues a full departure-and-arrival sequence for {@code player}. Returns {@code false} if a
     * sequence is already in progress, telling the caller not to start a second one.
     */
    public static boolean begin(ServerPlayer player, BlockPos destination, int totalTicks)
    {
        if (isTravelling(player)) return false;
        int open = Math.max(1, (int) Math.round(totalTicks * 0.55d));
        int arrive = Math.max(1, totalTicks - open);
        PENDING.put(player.getUUID(), new Pending(player, destination, open, arrive));
        return true;
    }

    /** Cancels any pending sequence for {@code player}. */
    public static void cancel(ServerPlayer player)
    {
        PENDING.remove(player.getUUID());
    }

    /** Cancels by uuid. */
    public static void cancel(UUID playerId)
    {
        PENDING.remove(playerId);
    }

    public static void tick(MinecraftServer server)
    {
        if (PENDING.isEmpty()) return;
        // Iterate over a snapshot: completing a jump re-queues the sequence into the map.
        for (Pending pending : new ArrayList<>(PENDING.values()))
        {
            ServerPlayer player = pending.player;
            if (player == null || !player.isAlive() || player.isRemoved() || player.level() == null)
            {
                PENDING.remove(pending.playerId);
                continue;
            }
            ServerLevel level = player.level();
            pending.elapsed++;

            if (pending.stage == Stage.OPENING)
            {
                runOpening(level, pending);
                if (pending.elapsed >= pending.openTicks)
                {
                    PENDING.remove(pending.playerId);
                    completeJump(player, pending);
                }
            }
            else
            {
                runArrival(level, pending);
                if (pending.elapsed >= pending.arriveTicks)
                {
                    PENDING.remove(pending.playerId);
                    endArrival(level, pending);
                }
            }
        }
    }

    // ---- departure: the doorway forms at the origin, the jump fires when it is complete ----

    private static void runOpening(ServerLevel level, Pending pending)
    {
        float progress = clamp((float) pending.elapsed / pending.openTicks);

        if (pending.elapsed == 1)
        {
            level.playSound(null, pending.origin, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS,
                0.7F, 1.5F);
        }
        if (pending.elapsed == Math.max(2, pending.openTicks / 3))
        {
            level.playSound(null, pending.origin, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS,
                0.95F, 1.1F);
        }
        if (pending.elapsed == pending.openTicks - 2)
        {
            level.playSound(null, pending.origin, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS,
                0.6F, 1.8F);
        }

        drawTimedoor(level, doorPos(pending.origin, pending.facing), pending.facing, progress);
        // Ground ring around the player, widening as the doorway forms.
        drawGroundRing(level, pending.origin, progress);
    }

    private static void completeJump(ServerPlayer player, Pending pending)
    {
        ServerLevel from = player.level();
        // A final burst at the departure point.
        burst(from, pending.origin, ParticleTypes.PORTAL, 140, 1.1, 1.8, 0.9);
        burst(from, pending.origin, ParticleTypes.ELECTRIC_SPARK, 60, 0.8, 1.4, 0.8);
        from.playSound(null, pending.origin, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 1.1F, 0.55F);

        // Same-dimension teleport to the arrival point; without a connection just set the position.
        if (player.connection != null)
        {
            player.teleportTo(from, pending.destination.getX() + 0.5d, pending.destination.getY(),
                pending.destination.getZ() + 0.5d, Set.of(), pending.yaw, pending.pitch, true);
        }
        else
        {
            player.setPos(pending.destination.getX() + 0.5d, pending.destination.getY(),
                pending.destination.getZ() + 0.5d);
        }
        ServerLevel arrived = player.level();

        // Arrival flash at the destination.
        burst(arrived, pending.destination, ParticleTypes.PORTAL, 80, 0.8, 1.2, 0.8);
        arrived.playSound(null, pending.destination, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
            0.9F, 0.8F);

        TimeTravel.onArrived(player, pending.destination);

        // Re-queue the same sequence for its arrival stage.
        pending.elapsed = 0;
        pending.stage = Stage.ARRIVING;
        PENDING.put(player.getUUID(), pending);
    }

    // ---- arrival: the doorway fades out at the destination ----

    private static void runArrival(ServerLevel level, Pending pending)
    {
        float progress = clamp((float) pending.elapsed / pending.arriveTicks);
        // The doorway is only drawn during the first 55% of the arrival stage.
        if (progress <= 0.55d)
        {
            drawTimedoor(level, doorPos(pending.destination, pending.facing), pending.facing, 1.0f - progress);
        }
    }

    private static void endArrival(ServerLevel level, Pending pending)
    {
        level.playSound(null, pending.destination, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS,
            0.7F, 1.3F);
    }

    private static BlockPos doorPos(BlockPos origin, Direction facing)
    {
        return origin.relative(facing, 2);
    }

    // ---- shared rendering ----

    /**
     * Draws the doorway two blocks in front of {@code base}: two side posts that grow with
     * {@code progress}, top and bottom bars once the frame is partly formed, and a particle grid
     * filling the opening past the halfway point.
     */
    private static void drawTimedoor(ServerLevel level, BlockPos base, Direction facing, float progress)
    {
        if (progress <= 0.01f) return;
        Direction right = facing.getClockWise();
        double centreX = base.getX() + 0.5d;
        double centreY = base.getY() + BASE_HEIGHT;
        double centreZ = base.getZ() + 0.5d;
        double rx = right.getStepX();
        double rz = right.getStepZ();
        float frame = clamp(progress * 1.15d); // the frame forms ahead of the fill

        double reach = HALF_WIDTH * frame;
        // Side posts.
        for (int side = -1; side <= 1; side += 2)
        {
            int steps = Math.max(1, Math.round(10f * frame));
            for (int i = 0; i <= steps; i++)
            {
                double t = i / (double) steps;
                double y = centreY + t * DOOR_HEIGHT * frame;
                level.sendParticles(ParticleTypes.PORTAL,
                    centreX + rx * reach * side, y, centreZ + rz * reach * side, 2, 0.1, 0.1, 0.1, 0.0);
                if (progress > 0.45d)
                {
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        centreX + rx * reach * side, y, centreZ + rz * reach * side, 1, 0.06, 0.06, 0.06, 0.0);
                }
            }
        }
        // Top and bottom bars.
        double sweep = Math.max(0.0d, (frame - 0.25d) / 0.75d);
        if (sweep > 0.01d)
        {
            int steps = Math.max(1, (int) Math.round(9.0d * sweep));
            for (int i = 0; i <= steps; i++)
            {
                double t = i / (double) steps;
                double offset = (t - 0.5d) * 2.0d * reach;
                for (int end = 0; end < 2; end++)
                {
                    double y = centreY + (end == 0 ? 0.0d : DOOR_HEIGHT * frame);
                    level.sendParticles(ParticleTypes.PORTAL,
                        centreX + rx * offset, y, centreZ + rz * offset, 2, 0.1, 0.1, 0.1, 0.0);
                }
            }
        }
        // Interior fill: a fixed grid of cells that grows with progress.
        if (progress > 0.5f)
        {
            float fill = (float) ((progress - 0.5d) / 0.5d);
            int rows = Math.max(1, Math.round(7f * fill));
            int columns = Math.max(1, Math.round(5f * fill));
            for (int row = 0; row < rows; row++)
            {
                for (int column = 0; column < columns; column++)
                {
                    double ox = ((column / (double) Math.max(1, columns - 1)) - 0.5d)
                        * 2.0d * reach * 0.85d;
                    double oy = (row / (double) rows) * DOOR_HEIGHT * 0.95d;
                    level.sendParticles(ParticleTypes.PORTAL, centreX + rx * ox,
                        centreY + oy, centreZ + rz * ox, 1, 0.16, 0.16, 0.16, 0.0);
                }
            }
        }
    }

    /** A horizontal ring around {@code centre} whose radius and point count grow with progress. */
    private static void drawGroundRing(ServerLevel level, BlockPos centre, float progress)
    {
        double radius = 0.6d + progress * 1.2d;
        int points = Math.max(8, Math.round(24f * progress));
        for (int i = 0; i < points; i++)
        {
            double angle = Math.PI * 2.0d * i / points;
            level.sendParticles(ParticleTypes.PORTAL,
                centre.getX() + 0.5d + Math.cos(angle) * radius,
                centre.getY() + 0.1d,
                centre.getZ() + 0.5d + Math.sin(angle) * radius,
                1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    private static void burst(ServerLevel level, BlockPos pos, ParticleOptions particle,
        int count, double spread, double height, double radius)
    {
        level.sendParticles(particle, pos.getX() + 0.5d, pos.getY() + 0.9d, pos.getZ() + 0.5d,
            count, radius, height, radius, 0.03d);
    }

    private static float clamp(double value)
    {
        return (float) Math.max(0.0d, Math.min(1.0d, value));
    }

    public static int durationTicks()
    {
        return Math.max(0, TvaConfig.travelAnimationTicks);
    }
}
