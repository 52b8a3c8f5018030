/*
 * Drives gameplay features through the same server calls a player's actions go through: the
 * variant scanner, the tempad's pruning and charging, the time door block, block drops, respawn
 * with marks and an anchor, and cleanup on logout. Each test starts its own world with
 * TvaTestWorld.start(), puts an item in the player's hand with hold(), and then acts through
 * player.gameMode. It checks the outcome through TimeTravel, TvaData, TvaMarks or the last action
 * bar message. The helpers spawn pigs at y 65 and inspect blocks around fixed spots.
 */
package com.teltalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.teltalin.block.TimeDoorBlock;
import com.teltalin.system.ChronoFreeze;
import com.teltalin.system.TemporalTravelFX;
import com.teltalin.system.TimeTravel;
import com.teltalin.system.TimedoorPortal;
import com.teltalin.system.TvaMarks;
import com.teltalin.util.TvaData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

class WorldJobsTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    /**
     * y 65 is the first free block above ground at 64 in these worlds, the height the respawn test
     * also relies on.
     */
    private static Mob pig(ServerLevel level, int x, int z) {
        return EntityTypes.PIG.spawn(level, new BlockPos(x, 65, z), EntitySpawnReason.COMMAND);
    }

    @Test
    void scannerTagsAnEntityOnce() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        Mob pig = pig(world.server.overworld(), 2, 2);
        TvaTestWorld.hold(player, MAIN, ModContent.VARIANT_SCANNER.get());

        player.gameMode.interactOn(pig, MAIN);
        int variant = TimeTravel.variant(pig);
        // A fresh tag draws a three-digit number from 100 to 999, and the action bar message ends
        // with it.
        assertTrue(variant >= 100 && variant <= 999, "variant " + variant);
        assertTrue(TvaTestWorld.lastActionBar(player).endsWith(" tagged as variant #" + variant + "."));

        // A second scan keeps the same number and only changes the message.
        player.gameMode.interactOn(pig, MAIN);
        assertEquals(variant, TimeTravel.variant(pig));
        assertTrue(TvaTestWorld.lastActionBar(player).endsWith(" is already on file as variant #" + variant + "."));
    }

    @Test
    void tempadPrunesLivingThingsDiscardsOthersAndObeysTheConfig() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        TvaTestWorld.hold(player, MAIN, ModContent.TEMPAD.get());

        Mob pig = pig(level, 2, 2);
        // Pruning a living mob removes it and sets the player's own variant to 1. The log's last
        // line records the pruning.
        player.gameMode.interactOn(pig, MAIN);
        assertTrue(pig.isRemoved());
        assertEquals(1, TimeTravel.variant(player));
        List<String> log = TimeTravel.log(player);
        assertTrue(log.get(log.size() - 1).startsWith("Pruned variant "), log.toString());

        ItemEntity stack = new ItemEntity(level, 2.5, 65, 2.5, new ItemStack(Items.DIAMOND));
        level.addFreshEntity(stack);
        // An item entity is removed too, but the player's variant stays 1. Only living targets
        // change it.
        player.gameMode.interactOn(stack, MAIN);
        assertTrue(stack.isRemoved());
        assertEquals(1, TimeTravel.variant(player));

        // In a finally block so the defaults come back even if the test fails.
        TvaTestWorld.config("allowPruning = false");
        try {
            Mob spared = pig(level, 3, 3);
            player.gameMode.interactOn(spared, MAIN);
            assertFalse(spared.isRemoved());
            assertEquals("[TVA] Pruning is disabled on this server.", TvaTestWorld.lastActionBar(player));
        } finally {
            TvaTestWorld.config("");
        }
    }

    @Test
    void batteriesAndTheReactorChargeTheGadget() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        ItemStack pad = TvaTestWorld.hold(player, MAIN, ModContent.TEMPAD.get());
        ItemStack batteries = new ItemStack(ModContent.CHRONO_BATTERY.get(), 5);
        // Batteries in the off hand and a sneaking player are the setup both kinds of use below
        // need.
        player.setItemInHand(InteractionHand.OFF_HAND, batteries);
        player.setShiftKeyDown(true);

        // Each use takes one battery and adds 2 charge, in the air or on a block: 0 to 2 with 5 to
        // 4 batteries, then 2 to 4 with 4 to 3.
        player.gameMode.useItem(MAIN); // in the air
        assertEquals(2, TimeTravel.charge(pad));
        assertEquals(4, batteries.getCount());
        player.gameMode.useItemOn(MAIN, TvaTestWorld.hit(new BlockPos(3, 64, 3))); // on a block
        assertEquals(4, TimeTravel.charge(pad));
        assertEquals(3, batteries.getCount());

        // In creative mode the charge rises without using a battery: 4 + 2 would be 6, so it stops
        // at 5.
        player.getAbilities().instabuild = true;
        player.gameMode.useItem(MAIN);
        assertEquals(5, TimeTravel.charge(pad)); // capped at tempadMaxCharge
        assertEquals(3, batteries.getCount());
        player.getAbilities().instabuild = false;
        // At full charge the use is refused and no battery is taken.
        player.gameMode.useItem(MAIN);
        assertEquals("[TVA] Already fully charged.", TvaTestWorld.lastActionBar(player));
        assertEquals(3, batteries.getCount());

        BlockPos reactor = new BlockPos(4, 65, 4);
        level.setBlockAndUpdate(reactor, ModContent.ARC_REACTOR.get().defaultBlockState());
        // With the off hand empty, the 0 to 2 charge below can only come from using the tempad on
        // the reactor.
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        TimeTravel.setCharge(pad, 0);
        player.gameMode.useItemOn(MAIN, TvaTestWorld.hit(reactor));
        assertEquals(2, TimeTravel.charge(pad));
    }

    @Test
    void timeDoorBlockTogglesWithItsLight() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        BlockPos door = new BlockPos(2, 65, 2);
        level.setBlockAndUpdate(door, ModContent.TIME_DOOR.get().defaultBlockState());

        // Each use flips OPEN, and the light level follows it: 15 when open, 4 when closed.
        player.gameMode.useItemOn(MAIN, TvaTestWorld.hit(door));
        BlockState open = level.getBlockState(door);
        assertTrue(open.getValue(TimeDoorBlock.OPEN));
        assertEquals(15, open.getLightEmission());
        player.gameMode.useItemOn(MAIN, TvaTestWorld.hit(door));
        BlockState closed = level.getBlockState(door);
        assertFalse(closed.getValue(TimeDoorBlock.OPEN));
        assertEquals(4, closed.getLightEmission());
    }

    @Test
    void brokenBlocksDropWhatTheirLootTablesGiveAndOresNeedAPickaxe() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        // An empty hand gets nothing from the ore. The iron pickaxe held from here on yields one
        // raw chronovium and lets the console drop itself. In creative mode the time door drops
        // nothing.
        assertEquals(List.of(), breakAndPickUp(level, player, ModContent.CHRONOVIUM_ORE.get().defaultBlockState()));
        TvaTestWorld.hold(player, MAIN, Items.IRON_PICKAXE);
        assertEquals(List.of("1 teltalin:raw_chronovium"),
                breakAndPickUp(level, player, ModContent.DEEPSLATE_CHRONOVIUM_ORE.get().defaultBlockState()));
        assertEquals(List.of("1 teltalin:console"), breakAndPickUp(level, player, ModContent.CONSOLE.get().defaultBlockState()));
        player.getAbilities().instabuild = true;
        assertEquals(List.of(), breakAndPickUp(level, player, ModContent.TIME_DOOR.get().defaultBlockState()));
    }

    /** Sets the block, has the player break it and returns the stacks that dropped there. */
    private static List<String> breakAndPickUp(ServerLevel level, ServerPlayer player, BlockState state) {
        // Every call reuses this spot. Discarding the drops keeps one call's stacks out of the
        // next call's count.
        BlockPos pos = new BlockPos(3, 65, 3);
        level.setBlockAndUpdate(pos, state);
        assertTrue(player.gameMode.destroyBlock(pos));
        // AABB(pos) is the block's own cube, so only stacks that landed inside it are counted.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos), e -> true);
        drops.forEach(ItemEntity::discard);
        // An ItemStack's text form is its count and then its item id, which is the form the
        // assertions compare.
        return drops.stream().map(e -> e.getItem().toString()).toList();
    }

    @Test
    void respawnKeepsTheTvaKeysAndUsesTheAnchorOnce() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        TvaMarks.add(player, world.server.overworld(), 5, 65, 5);
        // The anchor sits inside the ground at y 64. The respawn moves the player to y 65, within
        // one block on x and z, and clears the anchor once it has been used.
        TvaData.setAnchor(player, "minecraft:overworld", 20, 64, 20); // in the ground

        ServerPlayer fresh = world.server.getPlayerList().respawn(player);
        assertEquals(1, TvaMarks.of(fresh).size());
        BlockPos at = fresh.blockPosition();
        assertEquals(65, at.getY()); // the nearest spot with room to stand
        assertTrue(Math.abs(at.getX() - 20) <= 1 && Math.abs(at.getZ() - 20) <= 1, at.toString());
        assertNull(TvaData.anchor(fresh));

        ServerPlayer again = world.server.getPlayerList().respawn(fresh);
        // With no anchor left, the player respawns at the world spawn, and the mark is still
        // carried over to the new player.
        assertEquals(new BlockPos(0, 65, 0), again.blockPosition()); // no anchor: stays at the spawn
        assertEquals(1, TvaMarks.of(again).size());
    }

    @Test
    void logoutReleasesFreezesCancelsTheJumpAndClosesTheDoor() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        world.tick(1); // the chunks around the player load
        Mob pig = pig(level, -4, -4);
        // The pig is the only mob nearby, so the freeze is expected to report 1.
        assertEquals(1, ChronoFreeze.freeze(player, 8, 200));
        assertTrue(pig.isNoAi());
        assertTrue(TimedoorPortal.open(player, TimedoorPortal.Destination.to(level, new BlockPos(30, 65, 30))));
        // Twelve ticks give the door time to place its blocks before the count is taken.
        world.tick(12);
        assertTrue(doorBlocks(level) > 0);
        ItemStack pad = TvaTestWorld.hold(player, MAIN, ModContent.TEMPAD.get());
        // Full charge and no cooldown make sure the hop succeeds, so the logout below has a jump
        // in progress to cancel.
        TimeTravel.setCharge(pad, 5);
        TimeTravel.clearCooldown(pad);
        assertTrue(TimeTravel.hop(player, pad));
        assertTrue(TemporalTravelFX.isTravelling(player));

        // Removing the player from the list is the logout. It must unfreeze the pig, end the jump,
        // and take the door and all its blocks away.
        world.server.getPlayerList().remove(player);
        assertFalse(pig.isNoAi());
        assertEquals(0, TvaData.frozenUntil(pig));
        assertFalse(TemporalTravelFX.isTravelling(player));
        assertFalse(TimedoorPortal.isOpen(player));
        assertEquals(0, doorBlocks(level));
    }

    /** Field and frame blocks around the spot where a door opens ahead of the player. */
    private static int doorBlocks(ServerLevel level) {
        int n = 0;
        // The box covers both field and frame blocks, so a count of 0 means the logout removed
        // both kinds.
        for (int x = -4; x <= 4; x++) for (int y = 62; y <= 71; y++) for (int z = -1; z <= 5; z++) {
            BlockState s = level.getBlockState(new BlockPos(x, y, z));
            if (s.is(ModContent.TIMEDOOR_FIELD.get()) || s.is(ModContent.CHRONOVIUM_BLOCK.get())) n++;
        }
        return n;
    }
}
