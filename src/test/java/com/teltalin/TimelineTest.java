/*
 * Exercises the timeline system on a running server: block edits made through the player's game
 * mode, edits that only the periodic sweep finds, snapshots of chests and dropped stacks, and the
 * history's own rules for hour order, capacity and JSON parsing. The first two tests build a world
 * with start(), which stores its folder in dir so that restart() can stop that world and open a
 * second server on the same save to check that the recorded history survives. The at() helper sets
 * the level clock and returns the hour index that history lookups take, and toSweep() ticks
 * forward to the next sweep.
 */
package com.teltalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.teltalin.system.Timeline;
import com.teltalin.system.TimelineHistory;
import com.teltalin.system.TimelineItems;
import com.teltalin.system.WorldTime;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.Launcher;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class TimelineTest {
    /**
     * These are compared with assertSame, which checks identity, so the tests depend on
     * getBlockState handing back the same default state instances.
     */
    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DIAMOND = Blocks.DIAMOND_BLOCK.defaultBlockState();

    /**
     * Set by start() and read by restart(), so a test may call restart only after start. JUnit's
     * default lifecycle makes a fresh instance for each test, so tests do not share this field.
     */
    private Path dir;

    /** A world in a folder of our own, so it can be started again; past the start-up switch at tick 40. */
    private Launcher start() throws IOException {
        dir = Files.createTempDirectory("tva");
        Launcher world = Launcher.start(dir);
        ModLoader.reloadConfigs(dir.resolve("config"));
        world.tick(41);
        return world;
    }

    /** Stops the world (the player logs out, data is saved) and starts a new server on its folder. */
    private MinecraftServer restart(Launcher world) {
        world.stop();
        // Opens the "world" folder that the Launcher saved under dir. That is what lets this
        // second server read back the first one's data.
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        server.start();
        return server;
    }

    /** Ticks until the next timeline sweep has run. */
    private static void toSweep(Launcher world) {
        // Ticks the rest of the current interval. For example, with an interval of 20 and a tick
        // count of 45, 45 % 20 is 5, so it ticks 15 and stops at 60. When the count is already a
        // multiple, it ticks a whole interval instead of zero, so a sweep still runs.
        world.tick(TvaConfig.timelineSweepTicks - world.server.getTickCount() % TvaConfig.timelineSweepTicks);
    }

    /**
     * Setting the clock here also stamps every edit made afterwards with this hour, until the next
     * call or switch moves the clock again.
     */
    private static long at(ServerLevel level, int day, int hour) {
        WorldTime.setTime(level, day, hour);
        return WorldTime.hourIndex(level);
    }

    @Test
    void blockEditsAreRecordedReplayedSweptGuardedAndSaved() throws IOException {
        Launcher world = start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        BlockPos broken = new BlockPos(2, 64, 2), under = new BlockPos(3, 64, 3), placed = under.above();
        // Every edit below is stamped with h8. Here h8 - 1 stands for any earlier hour, which
        // should still resolve to the block that stood before the edit.
        long h8 = at(level, 1, 8);
        assertTrue(player.gameMode.destroyBlock(broken));
        TvaTestWorld.hold(player, InteractionHand.MAIN_HAND, Items.DIAMOND_BLOCK);
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND,
                TvaTestWorld.hit(under));
        TimelineHistory history = Timeline.history(level);
        // A lookup before a position's first record returns that record's old id, so the grass
        // that was broken is still what hour h8 - 1 sees.
        assertEquals(Block.getId(GRASS), history.resolve(broken.asLong(), h8 - 1));
        assertTrue(level.getBlockState(broken).isAir());
        assertEquals(Block.getId(level.getBlockState(broken)), history.resolve(broken.asLong(), h8));
        assertEquals(Block.getId(DIAMOND), history.resolve(placed.asLong(), h8));

        // Switching to an hour before h8 undoes both edits: the grass comes back and the spot
        // above the placed diamond is air again.
        Timeline.switchTo(level, at(level, 1, 6));
        assertSame(GRASS, level.getBlockState(broken));
        assertTrue(level.getBlockState(placed).isAir());
        Timeline.switchTo(level, at(level, 1, 1)); // 1 AM of day 1 comes after its 8 AM
        assertTrue(level.getBlockState(broken).isAir());
        assertSame(DIAMOND, level.getBlockState(placed));
        Timeline.switchTo(level, at(level, 1, 8));
        assertTrue(level.getBlockState(broken).isAir());
        assertSame(DIAMOND, level.getBlockState(placed));

        // The clock is still at the hour set by the switch above, so the sweep stamps stone at h8.
        // The next assertion checks that h8 - 1 still resolves to grass.
        level.setBlock(broken, STONE, 2); // no event reports this one: the sweep finds it
        toSweep(world);
        assertEquals(Block.getId(STONE), history.resolve(broken.asLong(), h8));
        assertEquals(Block.getId(GRASS), history.resolve(broken.asLong(), h8 - 1));

        BlockPos field = new BlockPos(-3, 65, -3);
        // A field block set directly in the world: the player's attempt to break it must fail and
        // leave the block in place.
        level.setBlockAndUpdate(field, ModContent.TIMEDOOR_FIELD.get().defaultBlockState());
        assertFalse(player.gameMode.destroyBlock(field));
        assertTrue(level.getBlockState(field).is(ModContent.TIMEDOOR_FIELD.get()));

        // Each record uses a new position, so size() grows by 5000. The comparison after the
        // restart then covers a large history.
        for (int i = 0; i < 5000; i++) history.record(new BlockPos(1000 + i, 64, 1000).asLong(), h8, 1, 2); // over 64 KB

        // After a restart the history is read back, and a chunk that loads later is back-filled
        // (the stand-in keeps no blocks, so the chunk comes back as generated).
        ServerLevel again = restart(world).overworld();
        assertEquals(history.size(), Timeline.history(again).size());
        // The history loads without chunk 0,0. Loading the chunk first yields its generated grass,
        // and only the following server tick writes the recorded stone and diamond back into it.
        assertFalse(again.hasChunk(0, 0));
        assertEquals(Block.getId(DIAMOND), Timeline.history(again).resolve(placed.asLong(), h8));
        again.getChunk(0, 0);
        assertSame(GRASS, again.getBlockState(broken));
        again.getServer().tickServer();
        assertSame(STONE, again.getBlockState(broken));
        assertSame(DIAMOND, again.getBlockState(placed));
    }

    @Test
    void chestsAndDroppedStacksComeBackAsTheyWereAtThatHour() throws IOException {
        Launcher world = start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        BlockPos chestPos = new BlockPos(1, 65, 1);
        level.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        // The cast relies on the chest's block entity implementing Container.
        Container chest = (Container) level.getBlockEntity(chestPos);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 3)); // filled before the timeline saw it

        long h8 = at(level, 1, 8);
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND,
                TvaTestWorld.hit(chestPos));
        chest.setItem(0, new ItemStack(Items.DIAMOND, 1)); // took two
        // The slot was changed while the chest was open, and the close comes after it. Switching
        // back to h8 later expects one diamond, not three.
        player.closeContainer();
        ItemEntity drop = new ItemEntity(level, 2.5, 65, 2.5, new ItemStack(Items.EMERALD, 4));
        level.addFreshEntity(drop);
        UUID id = drop.getUUID();
        ItemEntity resting = new ItemEntity(level, -2.5, 65, 2.5, new ItemStack(Items.EMERALD));
        level.addFreshEntity(resting);
        // itemAlive still reports the unloaded stack at h8. Removal by unloading must not count as
        // a pickup.
        resting.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK); // saved with its chunk, not picked up
        assertTrue(TimelineItems.objects(level).itemAlive(resting.getUUID().toString(), h8));

        // The emerald change the sweep finds is stamped at this 10 AM index, which the test
        // reaches again later as h8 + 2.
        at(level, 1, 10);
        chest.setItem(1, new ItemStack(Items.EMERALD, 2)); // nobody opened it: the sweep records it
        toSweep(world);
        // The stack is discarded only after the sweep. The timeline then has it alive at h8 and
        // gone afterwards.
        drop.discard(); // picked up

        // Returning to h8 puts the chest back to one diamond with slot 1 empty, and respawns the
        // dropped stack under its old UUID with all four emeralds.
        TimelineItems.switchTo(level, h8);
        assertEquals(1, chest.getItem(0).getCount());
        assertTrue(chest.getItem(1).isEmpty());
        assertEquals(4, ((ItemEntity) level.getEntity(id)).getItem().getCount());
        TimelineItems.switchTo(level, h8 - 1); // before the chest was first seen: left as it is
        assertEquals(1, chest.getItem(0).getCount());
        assertNull(level.getEntity(id)); // not dropped yet
        TimelineItems.switchTo(level, h8 + 2);
        assertEquals(2, chest.getItem(1).getCount());
        assertNull(level.getEntity(id));

        // Forty raw records of 2000 characters each, plus the chest seen earlier, make the 41
        // containers counted after the restart.
        for (int i = 0; i < 40; i++) { // more than one NBT string holds
            BlockPos far = new BlockPos(1000 + i, 64, 1000);
            TimelineItems.objects(level).recordContainerRaw(far.asLong(), h8, "x".repeat(2000), far);
        }

        // After a restart: the chest is put back as the world kept it (the stand-in keeps no blocks).
        ServerLevel again = restart(world).overworld();
        assertEquals(41, TimelineItems.objects(again).containerCount());
        // The chest is rebuilt by hand with the contents it had at 10 AM, so the switches below
        // have a real container to rewrite.
        again.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        Container kept = (Container) again.getBlockEntity(chestPos);
        kept.setItem(0, new ItemStack(Items.DIAMOND, 1));
        kept.setItem(1, new ItemStack(Items.EMERALD, 2));
        TimelineItems.switchTo(again, h8);
        assertTrue(kept.getItem(1).isEmpty());
        Entity back = again.getEntity(id);
        assertEquals(4, ((ItemEntity) back).getItem().getCount());
        TimelineItems.switchTo(again, h8 - 1);
        assertEquals(1, kept.getItem(0).getCount(), "a chest before its first record is left as it is");
    }

    @Test
    void historyKeepsHourOrderCapsNewPositionsAndReadsPastACorruptRecord() throws IOException {
        TvaTestWorld.start(); // the mod and its config loaded
        // A history not attached to any level, so only its own lookup and capacity rules are under
        // test.
        TimelineHistory history = new TimelineHistory();
        history.record(1L, 10, 1, 2);
        // Lookups follow hour order, not call order. Hour 4 comes before both records and gets the
        // earliest record's old id, 1. Hour 7 falls after the hour-5 record and gets 3. Hour 12
        // gets the hour-10 record's 2.
        history.record(1L, 5, 1, 3); // an earlier hour, recorded after a jump back
        assertEquals(1, history.resolve(1L, 4));
        assertEquals(3, history.resolve(1L, 7));
        assertEquals(2, history.resolve(1L, 12));
        history.record(1L, 10, 2, 4); // the same hour again: its result is replaced
        assertEquals(4, history.resolve(1L, 10));
        // Replacing the hour-10 record leaves the hour-5 record in place, so hour 9 still resolves
        // to 3.
        assertEquals(3, history.resolve(1L, 9));

        // Position 1 is already tracked, so with a cap of 2 position 2 fills the history and
        // position 3 is refused.
        TvaTestWorld.config("timelineMaxEntries = 2");
        try {
            history.record(2L, 1, 1, 2);
            history.record(3L, 1, 1, 2);
            assertFalse(history.isTracked(3L));
            assertTrue(history.isFull());
            history.record(2L, 3, 2, 5); // a tracked position keeps recording
            assertEquals(5, history.resolve(2L, 3));
        } finally {
            // Resets to the defaults even when an assertion fails, so later tests do not inherit
            // the cap.
            TvaTestWorld.config("");
        }

        // Each entry is x, y, z followed by a list of [hour, old, new]. The second entry's hour is
        // a string, so only the first entry is kept, and at hour 5 it resolves to 2.
        TimelineHistory read = TimelineHistory.fromJson("[[1,2,3,[[5,1,2]]],[4,5,6,[[\"x\",1,2]]]]");
        assertEquals(1, read.size());
        assertEquals(2, read.resolve(new BlockPos(1, 2, 3).asLong(), 5));
    }
}
