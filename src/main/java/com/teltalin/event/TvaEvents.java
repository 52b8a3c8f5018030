package com.teltalin.event;

import com.teltalin.ModContent;
import com.teltalin.TvaConfig;
import com.teltalin.TvaMessages;
import com.teltalin.block.TimeDoorBlock;
import com.teltalin.client.TvaClient;
import com.teltalin.command.TvaCommands;
import com.teltalin.system.ChronoFreeze;
import com.teltalin.system.MobileAbilities;
import com.teltalin.system.Pruning;
import com.teltalin.system.TemPadMenu;
import com.teltalin.system.TemporalTravelFX;
import com.teltalin.system.TimeTravel;
import com.teltalin.system.TimedoorPortal;
import com.teltalin.system.Timeline;
import com.teltalin.system.TimelineItems;
import com.teltalin.system.TvaMarks;
import com.teltalin.system.TvaSelfTest;
import com.teltalin.system.WorldTime;
import com.teltalin.util.TvaData;
import com.teltalin.util.TvaEntityName;
import com.teltalin.util.TvaFeedback;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Static holder for the mod's Forge listeners; nothing here keeps per-instance state.
 */
public final class TvaEvents {
  private TvaEvents() {
  }

  /**
   * Call once at startup: each call adds every listener again, so a second call would run each
   * handler twice.
   */
  public static void register() {
    PlayerInteractEvent.RightClickItem.BUS.addListener(TvaEvents::onRightClickItem);

    PlayerInteractEvent.RightClickBlock.BUS.addListener(TvaEvents::onRightClickBlock);

    PlayerInteractEvent.EntityInteractSpecific.BUS.addListener(TvaEvents::onEntityInteract);

    TickEvent.PlayerTickEvent.Post.BUS.addListener(TvaEvents::onPlayerTick);

    PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> {
      // Thaw anything this player held frozen.
      ChronoFreeze.releaseAllLockedBy(event.getEntity());
      // Stop any in-progress temporal travel and timedoor portal for this player.
      TemporalTravelFX.cancel(event.getEntity().getUUID());
      TimedoorPortal.close(event.getEntity().getUUID());
    });
    PlayerEvent.PlayerChangedDimensionEvent.BUS.addListener(e -> {
      TemporalTravelFX.cancel(e.getEntity().getUUID());
    });

    RegisterCommandsEvent.BUS.addListener(TvaCommands::register);

    TickEvent.ServerTickEvent.Post.BUS.addListener(event -> {
      TemporalTravelFX.tick(event.server());
      TimedoorPortal.tick(event.server());
      // Process chunks queued for the Timeline.
      Timeline.drainPendingChunks(event.server().overworld());
    });

    // Timeline sweep loop (entirely skipped when disabled in config).
    TickEvent.ServerTickEvent.Post.BUS.addListener(event -> {
      // The timeline sweep ticks setting is also the divisor below, so a value of zero or less has
      // to return here before the modulo.
      if (!TvaConfig.timelineBlocks || TvaConfig.timelineSweepTicks <= 0) {
        return;
      }
      MinecraftServer server = event.server();
      // Shortly after start, switch every level to the current hour once.
      if (server.getTickCount() == 40) {
        for (ServerLevel level : server.getAllLevels()) {
          long hours = WorldTime.hourIndex(level);
          Timeline.switchTo(level, hours);
          TimelineItems.switchTo(level, hours);
        }
        return;
      }
      // With a sweep ticks setting of 100, sweeps run at ticks 100, 200, 300 and so on. The hour
      // switch above reaches all levels, but the sweep only reaches the overworld.
      if (server.getTickCount() % TvaConfig.timelineSweepTicks == 0) {
        Timeline.sweep(server.overworld());
        TimelineItems.sweep(server.overworld());
      }
    });

    // Stash broken and entity-placed blocks for the Timeline.
    BlockEvent.BreakEvent.BUS.addListener(event -> {
      // Returns before stashing, so a denied break of the field never reaches the Timeline.
      if (event.getState().is(ModContent.TIMEDOOR_FIELD.get())) {
        // The timedoor field can't be broken.
        event.setResult(Result.DENY);
        // A null player sends the sound to every listener nearby, including the breaker.
        event.getLevel().playSound(null, event.getPos(), SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.4F, 2.0F);
        return;
      }
      if (event.getLevel() instanceof ServerLevel) {
        Timeline.stashBreak(event.getPos(), event.getState());
      }
    });
    BlockEvent.EntityPlaceEvent.BUS.addListener(event -> {
      if (event.getLevel() instanceof ServerLevel) {
        // The placed position currently holds the NEW block; record what it replaced.
        BlockState replaced = event.getBlockSnapshot().getReplacedBlock();
        Timeline.stashPlace(event.getPos(), replaced);
      }
    });
    // Commit staged Timeline changes around a position whose neighbours were notified.
    BlockEvent.NeighborNotifyEvent.BUS.addListener(event -> {
      if (event.getLevel() instanceof ServerLevel level) {
        // Only server levels commit; client-side notifications are ignored, like the stash calls
        // above.
        Timeline.commit(level, event.getPos());
      }
    });
    ChunkEvent.Load.BUS.addListener(event -> {
      if (event.getLevel() instanceof ServerLevel level) {
        Timeline.onChunkLoaded(level, event.getChunk().getPos());
      }
    });
    // Track entities joining and leaving levels for the timeline items.
    EntityJoinLevelEvent.BUS.addListener(event -> {
      if (event.getLevel() instanceof ServerLevel level) {
        TimelineItems.onJoin(level, event.getEntity());
      }
    });
    EntityLeaveLevelEvent.BUS.addListener(event -> {
      if (event.getLevel() instanceof ServerLevel level) {
        TimelineItems.onLeave(level, event.getEntity());
      }
    });
    // Re-check timeline items whenever a server player closes a container.
    PlayerContainerEvent.Close.BUS.addListener(event -> {
      if (event.getEntity() instanceof ServerPlayer sp) {
        TimelineItems.onAnyContainerChanged(sp);
      }
    });
    TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
      // Client tick events can also fire in a dev environment where this class is loaded on the
      // server, so the client-only call is guarded by dist.
      if (FMLEnvironment.dist.isClient()) {
        TvaClient.debugOpenMenuIfRequested();
      }
    });
    // Self-test once the server has started.
    ServerStartedEvent.BUS.addListener(TvaSelfTest::onServerStarted);
    // Return a pruned player to their stored anchor when they respawn.
    PlayerEvent.PlayerRespawnEvent.BUS.addListener(TvaEvents::onRespawn);
    // The respawned player is a new entity, so the TVA persistent data must be carried over.
    PlayerEvent.Clone.BUS.addListener(TvaEvents::onPlayerClone);
  }

  /** Copies the TVA keys of the persistent data (marks, end-of-time position, anchor, charge, cooldown) across death. */
  private static void onPlayerClone(PlayerEvent.Clone event) {
    // Only players are handled; any other entity is skipped.
    if (!(event.getEntity() instanceof Player)) {
      return;
    }
    CompoundTag from = event.getOriginal().getPersistentData();
    CompoundTag to = event.getEntity().getPersistentData();
    for (String key : new String[] {
        "tva_marks", "tva_eot_x", "tva_eot_y", "tva_eot_z", "tva_eot_dim", "tva_anchor",
        "tva_charge_tempad", "tva_freeze_cooldown"
    }) {
      if (from.contains(key)) {
        // Each tag is copied, so the new player's data does not share tag objects with the dead
        // entity.
        to.put(key, from.get(key).copy());
      }
    }
  }

  /** Sends a respawning player to a safe spot near their stored anchor, if there is one. */
  private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) {
      return;
    }
    CompoundTag anchor = TvaData.anchor(player);
    if (anchor == null) {
      return;
    }
    // Consume the anchor so it is used only once.
    TvaData.clearAnchor(player);
    String dimId = anchor.getString("dim").orElse("");
    ServerLevel target = null;
    for (ServerLevel level : player.level().getServer().getAllLevels()) {
      if (level.dimension().identifier().toString().equals(dimId)) {
        target = level;
        break;
      }
    }
    if (target == null) {
      return;
    }
    // A missing coordinate falls back to 0 rather than aborting the return.
    BlockPos wanted = new BlockPos(
        anchor.getInt("x").orElse(0), anchor.getInt("y").orElse(0), anchor.getInt("z").orElse(0));
    BlockPos safe = TimeTravel.nearestSafe(target, wanted);
    // The 0.5 offsets stand the player in the centre of the safe block.
    player.teleportTo(target, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5,
        Set.of(), player.getYRot(), player.getXRot(), true);
    TimeTravel.log(player, "Returned from the void at " + TimeTravel.describe(target, safe));
    TvaFeedback.actionBar(player, TvaMessages.prunedRespawn());
    target.sendParticles(ParticleTypes.PORTAL, safe.getX() + 0.5, safe.getY() + 1.0,
        safe.getZ() + 0.5, 60, 0.6, 1.0, 0.6, 0.1);
    target.playSound(null, safe, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.8F, 0.9F);
  }

  // ---- gadget/battery interactions ----

  private static ItemStack otherHand(InteractionHand hand, Player player) {
    return hand == InteractionHand.MAIN_HAND ? player.getOffhandItem() : player.getMainHandItem();
  }

  /** The gadget held in either hand (TemPad or Mobius Mobile), main hand first, or null. */
  private static ItemStack gadgetInEitherHand(Player player) {
    ItemStack main = player.getMainHandItem();
    if (isGadget(main)) {
      return main;
    }
    ItemStack off = player.getOffhandItem();
    return isGadget(off) ? off : null;
  }

  private static boolean isGadget(ItemStack stack) {
    return stack.is(ModContent.TEMPAD.get()) || stack.is(ModContent.MOBIUS_MOBILE.get());
  }

  /** The Chrono Battery held in either hand, main hand first, or null. */
  private static ItemStack batteryInEitherHand(Player player) {
    ItemStack main = player.getMainHandItem();
    if (main.is(ModContent.CHRONO_BATTERY.get())) {
      return main;
    }
    ItemStack off = player.getOffhandItem();
    return off.is(ModContent.CHRONO_BATTERY.get()) ? off : null;
  }

  /**
   * Charges the gadget held in either hand from a battery held in either hand. One battery is used up only
   * when charge was gained and the player is not in creative mode.
   * Returns true if the battery interaction was handled (both a battery and a gadget were held).
   */
  private static boolean tryChargeFromHand(Player player, InteractionHand hand, BlockPos pos) {
    if (!(player instanceof ServerPlayer sp)) {
      return false;
    }
    ItemStack battery = batteryInEitherHand(player);
    ItemStack gadget = gadgetInEitherHand(player);
    if (battery == null || gadget == null) {
      return false;
    }
    // chargeGadget runs first so the player always gets feedback. The battery shrinks only on a
    // real gain, so a full gadget or a creative player keeps it.
    if (chargeGadget(sp, gadget, pos, true) && !sp.getAbilities().instabuild) {
      battery.shrink(1);
    }
    return true;
  }

  /**
   * Adds the configured battery charge to a gadget and shows the result. Returns true if the gadget's
   * charge actually went up.
   */
  private static boolean chargeGadget(ServerPlayer player, ItemStack gadget, BlockPos pos,
      boolean fromBattery) {
    int before = TimeTravel.charge(gadget);
    TimeTravel.addCharge(gadget, TvaConfig.batteryCharge);
    ServerLevel level = player.level();
    // Compared after the add, so a gadget whose charge stays the same counts as not gained.
    boolean gained = TimeTravel.charge(gadget) > before;
    if (gained) {
      TvaFeedback.actionBar(player, TvaMessages.charged(TvaConfig.batteryCharge));
      level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.4F);
    } else {
      TvaFeedback.actionBar(player, TvaMessages.alreadyCharged());
    }
    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5,
        pos.getY() + 1.0, pos.getZ() + 0.5, fromBattery ? 12 : 24, 0.4, 0.5, 0.4, 0.03);
    if (!fromBattery) {
      level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.7F, 1.5F);
    }
    return gained;
  }

  private static boolean onRightClickItem(PlayerInteractEvent.RightClickItem event) {
    Player player = event.getEntity();
    ItemStack stack = event.getItemStack();

    // Shift + battery (air): charge the gadget held in either hand.
    if (player.isShiftKeyDown() && tryChargeFromHand(player, event.getHand(), player.blockPosition())) {
      event.setCancellationResult(InteractionResult.SUCCESS);
      return true;
    }

    if (stack.is(ModContent.TEMPAD.get())) {
      if (player instanceof ServerPlayer sp) {
        TemPadMenu.open(sp);
      }
      event.setCancellationResult(InteractionResult.SUCCESS);
      return true;
    }

    if (stack.is(ModContent.MOBIUS_MOBILE.get())) {
      if (player instanceof ServerPlayer sp) {
        MobileAbilities.pushState(sp);
      }
      event.setCancellationResult(InteractionResult.SUCCESS);
      return true;
    }

    // The Variant Scanner acts on entities only; a click in the air is just consumed.
    if (stack.is(ModContent.VARIANT_SCANNER.get())) {
      // Setting SUCCESS here keeps the scanner's air click from being handled any further.
      event.setCancellationResult(InteractionResult.SUCCESS);
      return true;
    }

    return false;
  }

  private static boolean onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
    Player player = event.getEntity();
    ItemStack stack = event.getItemStack();
    BlockPos pos = event.getPos();
    Level level = event.getLevel();
    BlockState state = level.getBlockState(pos);
    InteractionHand hand = event.getHand();

    // Let the timeline item tracking know a block (possibly a container) was touched.
    if (player instanceof ServerPlayer sp) {
      // Runs on every server-side block click, before any branch below can return.
      TimelineItems.onContainerTouched(sp.level(), pos);
    }

    // Shift + right-click a block with a Chrono Battery and a gadget in hand -> charge the gadget.
    if (player.isShiftKeyDown() && tryChargeFromHand(player, hand, pos)) {
      event.setCancellationResult(InteractionResult.SUCCESS);
      return true;
    }

    // Shift + right-click the Arc Reactor with a gadget in either hand -> charge it.
    if (state.is(ModContent.ARC_REACTOR.get()) && player.isShiftKeyDown()) {
      ItemStack gadget = gadgetInEitherHand(player);
      if (gadget != null) {
        if (player instanceof ServerPlayer sp) {
          chargeGadget(sp, gadget, pos, false);
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        return true;
      }
    }

    // Right-click the Time Door: with the TemPad in hand it opens the UI, otherwise it toggles
    // open/closed.
    if (state.is(ModContent.TIME_DOOR.get())) {
      ItemStack gadget = gadgetInEitherHand(player);
      // Only a TemPad opens the menu at the door. A Mobius Mobile in hand falls through to the
      // open/close toggle.
      if (gadget != null && gadget.is(ModContent.TEMPAD.get())) {
        if (player instanceof ServerPlayer sp) {
          TemPadMenu.open(sp);
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        return true;
      }
      // The door is toggled on both client and server; particles are sent from the server only.
      TimeDoorBlock.setOpen(level, pos, !state.getValue(TimeDoorBlock.OPEN));
      // `state` is the state from before the toggle. OPEN true means the door is now closing, so
      // it plays the deactivate sound.
      level.playSound(null, pos, state.getValue(TimeDoorBlock.OPEN) ? SoundEvents.BEACON_DEACTIVATE
          : SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.7F, 1.2F);
      if (level instanceof ServerLevel sl) {
        sl.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 24, 0.4, 0.6, 0.4, 0.05);
      }
      event.setCancellationResult(InteractionResult.SUCCESS);
      return true;
    }

    // TemPad: plain right-click opens the UI; Shift + right-click marks here.
    if (stack.is(ModContent.TEMPAD.get())) {
      if (player instanceof ServerPlayer sp) {
        if (player.isShiftKeyDown()) {
          markHere(sp);
        } else {
          TemPadMenu.open(sp);
        }
      }
      event.setCancellationResult(InteractionResult.SUCCESS);
      return true;
    }

    return false;
  }

  /** Shift-right-click the TemPad: save a mark at the nearest safe spot to the player. */
  private static void markHere(ServerPlayer player) {
    ServerLevel level = player.level();
    BlockPos standing = player.blockPosition();
    // The mark is stored at the nearest safe spot, not the exact block the player stands on.
    BlockPos safe = TimeTravel.nearestSafe(level, standing);
    TvaMarks.add(player, level, safe.getX(), safe.getY(), safe.getZ());
    // Read after the add, so the message shows the new count, mark number included.
    TvaFeedback.actionBar(player, TvaMessages.markMade(String.valueOf(TvaMarks.of(player).size())));
    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, safe.getX() + 0.5, safe.getY() + 1.0, safe.getZ() + 0.5, 16, 0.4, 0.6, 0.4, 0.02);
    level.playSound(null, safe, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.6F);
  }

  private static boolean onEntityInteract(PlayerInteractEvent.EntityInteractSpecific event) {
    Player player = event.getEntity();
    ItemStack stack = event.getItemStack();
    Entity target = event.getTarget();

    // The Variant Scanner: right-click a living entity to tag it with a variant number, once.
    if (stack.is(ModContent.VARIANT_SCANNER.get())) {
      // SUCCESS is set below on both sides even when nothing gets tagged, so the click is never
      // passed on to the entity.
      if (player instanceof ServerPlayer sp && target.isAlive()) {
        int existing = TimeTravel.variant(target);
        // A result of 0 means untagged; the formula below never produces 0.
        if (existing == 0) {
          // Math.abs is applied to the remainder, which lies in -899..899, so the result is always
          // 100..999. For example, a hash of -1234567 gives a remainder of -667, and the variant
          // is 667 + 100 = 767.
          int v = 100 + Math.abs(target.getUUID().hashCode() % 900); // deterministic, stable per entity
          TimeTravel.setVariant(target, v);
          TvaFeedback.actionBar(sp, TvaMessages.scannerTagged(TvaEntityName.of(target), v));
          sp.level().playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
              SoundSource.PLAYERS, 0.9F, 1.6F);
        } else {
          TvaFeedback.actionBar(sp, TvaMessages.alreadyScanned(TvaEntityName.of(target), existing));
        }
      }
      event.setCancellationResult(InteractionResult.SUCCESS);
      return true;
    }

    // TemPad + right-click an entity = prune it (living and non-living handled separately),
    // if pruning is allowed in the config.
    if (stack.is(ModContent.TEMPAD.get())) {
      if (player instanceof ServerPlayer sp) {
        // The config is read on every click, so changing allowPruning takes effect without a
        // restart.
        if (!TvaConfig.allowPruning) {
          TvaFeedback.actionBar(sp, TvaMessages.pruningDisabled());
        } else if (target instanceof LivingEntity) {
          Pruning.prune(target, sp);
        } else {
          Pruning.pruneNonLiving(target);
        }
      }
      event.setCancellationResult(InteractionResult.SUCCESS);
      return true;
    }

    return false;
  }

  private static void onPlayerTick(TickEvent.PlayerTickEvent.Post event) {
    Player player = event.player();
    if (player instanceof ServerPlayer sp) {
      // Once a second: tick the Mobius Mobile cooldown.
      if (sp.tickCount % 20 == 0) {
        MobileAbilities.tickCooldown(sp, 20);
      }
      // Update this player's chrono-freeze state every tick.
      ChronoFreeze.tickFor(sp);
    }
  }
}
