package com.teltalin.system;

import com.teltalin.ModContent;
import com.teltalin.TvaConfig;
import com.teltalin.TvaMessages;
import com.teltalin.network.TvaNetwork;
import com.teltalin.util.TvaData;
import com.teltalin.util.TvaEntityName;
import com.teltalin.util.TvaFeedback;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Hosts the Mobile's own small ability set:
 *
 * <ul>
 *   <li>the action dispatcher for {@link TvaNetwork.MobileActionPayload} (freeze, scan, timeline,
 *       anchor).</li>
 *   <li>{@code tva_freeze_cd} &mdash; the Mobile's freeze-ability cooldown (ticks, tracked on the
 *       item via {@link TvaData}).</li>
 *   <li>the Arc Reactor proximity check that can gate the freeze ability.</li>
 * </ul>
 *
 * <p>The Mobile is read from the main hand first, then the offhand;
 * {@link #mobileStack(ServerPlayer)} exposes which stack backs those readings.</p>
 */
public final class MobileAbilities {

    /**
     * Stored on the item stack, so each Mobile keeps its own cooldown and it travels with the
     * item.
     */
    private static final String KEY_FREEZE_CD = "tva_freeze_cd";

    private MobileAbilities() {
    }

    /**
     * The Mobius Mobile stack the player holds: the main-hand item first, then the offhand slot.
     */
    public static ItemStack mobileStack(ServerPlayer player) {
        // If both hands hold a Mobile, the main-hand one is used everywhere.
        ItemStack main = player.getMainHandItem();
        if (main.is(ModContent.MOBIUS_MOBILE.get())) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        // Returns null rather than an empty stack; every caller checks for null.
        return off.is(ModContent.MOBIUS_MOBILE.get()) ? off : null;
    }

    /** Remaining freeze cooldown in ticks (0 = ready). */
    public static int freezeCooldown(ServerPlayer player) {
        ItemStack mobile = mobileStack(player);
        return mobile == null ? 0 : TvaData.getInt(mobile, KEY_FREEZE_CD, 0);
    }

    public static void setFreezeCooldown(ServerPlayer player, int ticks) {
        ItemStack mobile = mobileStack(player);
        if (mobile != null) {
            // Negative values are stored as 0 (ready).
            TvaData.setInt(mobile, KEY_FREEZE_CD, Math.max(0, ticks));
        }
    }

    /** Counts the held Mobile's freeze cooldown down by the ticks that passed. */
    public static void tickCooldown(ServerPlayer player, int ticks) {
        ItemStack mobile = mobileStack(player);
        if (mobile == null) {
            return;
        }
        int cd = TvaData.getInt(mobile, KEY_FREEZE_CD, 0);
        // A ready Mobile is not rewritten. With cd 3 and 5 ticks passed, the result is 0, not -2.
        if (cd > 0) {
            TvaData.setInt(mobile, KEY_FREEZE_CD, Math.max(0, cd - ticks));
        }
    }

    /**
     * Whether an Arc Reactor block is within range of the player, checked block by block.
     */
    public static boolean hasReactorNearby(ServerPlayer player) {
        ServerLevel level = player.level();
        // The vertical span is fixed at ±6. At range 16 that is 33×13×33 = 14,157 positions per
        // call. A negative range skips the loops and reports no reactor.
        int range = Math.min(16, TvaConfig.reactorRange); // cap keeps the scan cost bounded
        BlockPos origin = player.blockPosition();
        for (int dx = -range; dx <= range; dx++) {
            for (int dy = -6; dy <= 6; dy++) {
                for (int dz = -range; dz <= range; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    // Positions in unloaded chunks are skipped without loading them, so they count
                    // as having no reactor.
                    if (level.hasChunkAt(pos) && level.getBlockState(pos).is(ModContent.ARC_REACTOR.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Dispatches a Mobile action sent by the client. */
    public static void handleAction(ServerPlayer player, int action) {
        switch (action) {
            case TvaNetwork.ACTION_FREEZE -> {
                ChronoFreeze.performFreeze(player);
                pushState(player);
            }
            case TvaNetwork.ACTION_SCAN -> {
                scanNearest(player);
                pushState(player);
            }
            case TvaNetwork.ACTION_TIMELINE -> {
                // No state push here; the timeline only goes to chat.
                printTimeline(player);
            }
            case TvaNetwork.ACTION_ANCHOR -> {
                toggleAnchor(player);
                pushState(player);
            }
            default -> {
                // Other actions need no server work.
            }
        }
    }

    /** Identifies the variant nearest the player's crosshair (or closest entity in reach). */
    public static void scanNearest(ServerPlayer player) {
        // Scan reach is 12 blocks.
        Entity target = lookTarget(player, 12.0);
        if (target == null) {
            TvaFeedback.actionBar(player, TvaMessages.noTarget());
            return;
        }
        int variant = TimeTravel.variant(target);
        TvaFeedback.actionBar(player, TvaMessages.scanned(TvaEntityName.of(target), variant));
    }

    /** Resolves the entity the player is looking at, falling back to a narrow cone search. */
    public static Entity lookTarget(ServerPlayer player, double range) {
        HitResult hit = player.pick(range, 0.0F, false);
        if (hit instanceof EntityHitResult entityHit) {
            return entityHit.getEntity();
        }
        // Fallback: closest pickable entity within a tight cone ahead of the player.
        Vec3 eyes = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Entity best = null;
        double bestScore = Double.MAX_VALUE;
        AABB area = player.getBoundingBox().inflate(range);
        // Other server players are never candidates.
        for (Entity entity : player.level().getEntities(player, area, e -> e.isPickable() && !(e instanceof ServerPlayer))) {
            Vec3 toEntity = entity.getBoundingBox().getCenter().subtract(eyes);
            double distance = toEntity.length();
            // The search box is a cube; this trims it to a sphere of the given range.
            if (distance > range) {
                continue;
            }
            double dot = toEntity.normalize().dot(look);
            // A dot of 0.94 allows roughly 20 degrees off the look direction.
            if (dot < 0.94) {
                continue;
            }
            // Among entities inside the cone, the nearest wins, not the most centred.
            if (distance < bestScore) {
                bestScore = distance;
                best = entity;
            }
        }
        return best;
    }

    public static void printTimeline(ServerPlayer player) {
        List<String> log = TimeTravel.log(player);
        player.sendSystemMessage(TvaMessages.timelineHeader().withStyle(ChatFormatting.AQUA));
        if (log.isEmpty()) {
            player.sendSystemMessage(Component.translatable("teltalin.message.timeline_empty").withStyle(ChatFormatting.GRAY));
            return;
        }
        int i = 0;
        for (String line : log) {
            // Numbering starts at 1.
            i++;
            player.sendSystemMessage(Component.literal("  " + i + ". ").withStyle(ChatFormatting.DARK_AQUA)
                .append(Component.literal(line).withStyle(ChatFormatting.GRAY)));
        }
    }

    public static void toggleAnchor(ServerPlayer player) {
        ServerLevel level = player.level();
        // Any existing anchor is cleared, wherever it was set, instead of being moved.
        if (TvaData.anchor(player) != null) {
            TvaData.clearAnchor(player);
            TvaFeedback.actionBar(player, TvaMessages.anchorCleared());
            TimeTravel.log(player, "Temporal anchor released");
            return;
        }
        BlockPos pos = player.blockPosition();
        // The dimension is stored as its identifier string with block coordinates.
        TvaData.setAnchor(player, level.dimension().identifier().toString(),
            pos.getX(), pos.getY(), pos.getZ());
        TvaFeedback.actionBar(player, TvaMessages.anchorSet(TimeTravel.describe(level, pos)));
        TimeTravel.log(player, "Temporal anchor set at " + TimeTravel.describe(level, pos));
    }

    /**
     * Sends the current Mobile state to the player's client.
     */
    public static void pushState(ServerPlayer player) {
        ItemStack mobile = mobileStack(player);
        // With no Mobile held, charge is sent as 0. The reactor check runs on every push.
        TvaNetwork.sendToPlayer(player, new TvaNetwork.OpenMobilePayload(
            TimeTravel.variant(player),
            mobile == null ? 0 : TimeTravel.charge(mobile),
            TvaConfig.tempadMaxCharge,
            freezeCooldown(player),
            hasReactorNearby(player),
            TimeTravel.log(player)
        ));
    }
}
