/*
 * Drives the TemPad menu screen with clicks, scrolls and key events at fixed window coordinates.
 * It covers making, renaming, deleting and hand-adding marks, the day and hour picker, TimeDoor
 * travel and its refusals, and trips to the End of Time dimension and back. In the usual case
 * TRAVEL opens a door field three blocks ahead, walkIn steps the player into it, and the hop runs
 * over later ticks, so tests tick the world before reading position, charge, variant, log and
 * clock. Each test enters through start().
 */
package com.teltalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.teltalin.block.TimeDoorBlock;
import com.teltalin.client.TempadMenuScreen;
import com.teltalin.system.TemPadMenu;
import com.teltalin.system.TimeTravel;
import com.teltalin.system.TvaMarks;
import com.teltalin.system.WorldTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

class TemPadMenuTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    // Buttons in the 427x240 window, from TempadMenuScreen.layout() (contentX 123, listY 35, buttonsY 172).
    private static final int[] ROW2 = {130, 53}, TIME = {250, 125}, DAY_DOWN = {150, 144}, DAY_UP = {200, 144},
            HOUR_UP = {246, 160}, MANUAL = {130, 163}, ADD = {220, 163}, MAKE = {130, 178}, RENAME = {220, 178},
            DELETE = {130, 196}, TRAVEL = {200, 213}, CONFIRM = {130, 125},
            BOX_Y = {160, 150}, BOX_Z = {190, 150}, BOX_DIM = {230, 150};

    @Test
    void menuOpensFromTheAirABlockAndATimeDoorWithTheMarksAndTheClock() {
        Launcher world = start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        // Day 3, hour 21, shown as "d3 9 PM" on the mark made next and as "9:00 PM" in the picker.
        WorldTime.setTime(level, 3, 21);
        TvaMarks.add(player, level, 5, 65, -7);
        TvaTestWorld.hold(player, MAIN, ModContent.TEMPAD.get());
        BlockPos door = new BlockPos(1, 65, 0);
        level.setBlockAndUpdate(door, ModContent.TIME_DOOR.get().defaultBlockState());

        // Using the TemPad in the air, on an ordinary block and on a TimeDoor must each open the
        // same menu.
        player.gameMode.useItem(MAIN);
        assertMenuShown();
        player.gameMode.useItemOn(MAIN, TvaTestWorld.hit(new BlockPos(0, 64, 0)));
        assertMenuShown();
        player.gameMode.useItemOn(MAIN, TvaTestWorld.hit(door));
        assertMenuShown();
        assertFalse(level.getBlockState(door).getValue(TimeDoorBlock.OPEN)); // the menu, not a toggle

        // Five more marks make six; two scroll steps over the second row must bring MARK-06 into
        // view and push MARK-01 out.
        for (int i = 0; i < 5; i++) TvaMarks.add(player, level, i, 65, 0);
        player.gameMode.useItem(MAIN);
        TvaTestWorld.screen().mouseScrolled(ROW2[0], ROW2[1], 0, -1);
        TvaTestWorld.screen().mouseScrolled(ROW2[0], ROW2[1], 0, -1); // down past the selected MARK-01
        String text = TvaTestWorld.screenText();
        assertTrue(text.contains("MARK-06") && !text.contains("MARK-01"), text);
    }

    private static void assertMenuShown() {
        assertInstanceOf(TempadMenuScreen.class, TvaTestWorld.screen());
        String text = TvaTestWorld.screenText();
        assertTrue(text.contains("MARK-01 | d3 9 PM | x=5  y=65  z=-7"), text);
        assertTrue(text.contains("DAY | - | 3 | + | TIME | - | 9:00 PM | +"), text);
        // Closes the screen so the next open is checked from a clean state.
        Minecraft.getInstance().setScreenAndShow(null);
    }

    @Test
    void marksAreMadeRenamedDeletedAndAddedByHandThroughTheScreen() {
        Launcher world = start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        TvaTestWorld.hold(player, MAIN, ModContent.TEMPAD.get());
        player.gameMode.useItem(MAIN);
        // MAKE records the player's current position as a new mark.
        press(MAKE);
        assertEquals("[TVA] Mark made. 1 on file.", TvaTestWorld.lastActionBar(player));
        // Shift-right-click a block while standing in stone: the mark goes to the nearest safe spot.
        player.setPos(4.5, 65, 4.5);
        level.setBlockAndUpdate(new BlockPos(4, 65, 4), Blocks.STONE.defaultBlockState());
        player.setShiftKeyDown(true);
        player.gameMode.useItemOn(MAIN, TvaTestWorld.hit(new BlockPos(4, 65, 4)));
        player.setShiftKeyDown(false);
        // Standing in the stone at 4, 65, 4 puts the second mark at 3, 65, 3.
        assertEquals(List.of("MARK-01@0, 65, 0", "MARK-02@3, 65, 3"), marks(player));

        player.gameMode.useItem(MAIN);
        // The second row's label must come out as exactly Home.
        press(ROW2); press(RENAME); keys(259, 7); type("Home"); press(CONFIRM);
        assertEquals("[TVA] Mark renamed.", TvaTestWorld.lastActionBar(player));
        press(ROW2); press(RENAME); type("X"); keys(256, 1); // Escape cancels
        assertEquals(List.of("MARK-01@0, 65, 0", "Home@3, 65, 3"), marks(player));
        press(RENAME); keys(259, 10); press(CONFIRM); // a blank name gets a free default
        // The blank rename takes MARK-02 again, the lowest free number, because MARK-01 is in use.
        assertEquals(List.of("MARK-01@0, 65, 0", "MARK-02@3, 65, 3"), marks(player));
        press(DELETE);
        assertEquals(List.of("MARK-02@3, 65, 3"), marks(player));

        press(MANUAL); press(BOX_DIM); keys(259, 30);
        Screen before = TvaTestWorld.screen();
        press(ADD); // a blank dimension only refreshes the menu
        // A new screen object shows the menu was rebuilt, while the mark count stays at 1.
        assertNotSame(before, TvaTestWorld.screen());
        assertEquals(1, TvaMarks.of(player).size());
        press(MANUAL); keys(259, 1); type("abc");
        press(ADD); // not a number: no mark is made
        assertEquals(1, TvaMarks.of(player).size());
        press(MANUAL);
        // X is left untouched and comes out as 0.
        press(BOX_Y); keys(259, 1); type("70");
        press(BOX_Z); keys(259, 1); type("-12");
        // A dimension typed without a namespace is stored under minecraft.
        press(BOX_DIM); keys(259, 30); type("the_nether");
        press(ADD);
        TvaMarks.Mark added = TvaMarks.of(player).get(1);
        // The new mark is MARK-03, one past the highest label in use, not the free MARK-01.
        assertEquals("MARK-03@0, 70, -12@minecraft:the_nether",
                added.label() + "@" + added.coordinates() + "@" + added.dimension());
        press(ROW2); press(TRAVEL);
        // Row 2 is now the nether mark, and travel to it from the overworld is refused.
        assertEquals("[TVA] That mark is in another dimension.", TvaTestWorld.lastActionBar(player));
    }

    @Test
    void travelOpensADoorWhoseFieldHopsThePlayerWithOrWithoutAChosenTime() {
        Launcher world = start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        ItemStack pad = TvaTestWorld.hold(player, MAIN, ModContent.TEMPAD.get());
        // Full charge so both hops below can be paid for.
        TimeTravel.setCharge(pad, 5);
        player.setPos(10.5, 65, 10.5);
        player.gameMode.useItem(MAIN);
        press(MAKE);
        // The mark is at 10, 65, 10 and the player moves back to 0, 65, 0, so the hop has ground
        // to cover.
        player.setPos(0.5, 65, 0.5);
        press(TRAVEL);
        world.tick(12);
        assertEquals("[TVA] TimeDoor open for 10 seconds.", TvaTestWorld.lastActionBar(player));
        // The field reaches y 68 three blocks ahead at z 3, with a chronovium frame block at x 2.
        assertTrue(level.getBlockState(new BlockPos(0, 68, 3)).is(ModContent.TIMEDOOR_FIELD.get()));
        assertTrue(level.getBlockState(new BlockPos(2, 65, 3)).is(ModContent.CHRONOVIUM_BLOCK.get()));
        // Clock time minus game time, so later changes show only how far the hop moved the world
        // clock, not the ticks that passed.
        long offset = level.getOverworldClockTime() - level.getGameTime();
        walkIn(world);
        world.tick(20);
        assertEquals(new BlockPos(10, 65, 10), player.blockPosition());
        assertEquals(4, TimeTravel.charge(pad));
        assertEquals(1, TimeTravel.variant(player));
        assertEquals("Time jump to x=10 y=65 z=10 - variant #1", last(TimeTravel.log(player)));
        long shifted = level.getOverworldClockTime() - level.getGameTime() - offset;
        // With no time chosen the clock moves by a nonzero whole multiple of 1000 ticks, at most
        // 6000 either way.
        assertTrue(shifted != 0 && shifted % 1000 == 0 && Math.abs(shifted) <= 6000, "clock shift " + shifted);
        assertTrue(level.getBlockState(new BlockPos(0, 68, 3)).isAir()); // the door folded away

        world.tick(20);
        player.gameMode.useItem(MAIN);
        // now holds the day at index 0 and the hour at index 1.
        long[] now = WorldTime.now(level);
        // TIME opens the picker; one day up and one hour up are chosen before traveling.
        press(TIME); press(DAY_UP); press(HOUR_UP); press(TRAVEL);
        walkIn(world);
        world.tick(30); // the whole hop sequence, so no later test finds it running
        long[] arrived = WorldTime.now(level);
        assertEquals(now[0] + 1, arrived[0]);
        // The hour wraps at 24, so hour 23 would arrive as 0.
        assertEquals((now[1] + 1) % 24, arrived[1]);
        assertEquals(2, TimeTravel.variant(player));
        // Second hop: variant 2 and charge 3.
        assertEquals(3, TimeTravel.charge(pad));
        assertTrue(TimeTravel.log(player).stream().anyMatch(l -> l.startsWith("Landed on day " + arrived[0] + " ")));

        // Facing east with stone where the door and its frame would stand: the door opens a block
        // nearer, and when it folds the ground under its frame is back.
        player.setYRot(-90);
        // With yaw -90 the player faces +x. The door's usual cell is three blocks ahead, the frame
        // cell sits two blocks to the side of it, and ground is the block under the frame once the
        // door has moved one block nearer.
        BlockPos at = player.blockPosition(), inDoor = at.offset(3, 1, 0), inFrame = at.offset(3, 1, 2), ground = at.offset(2, -1, 2);
        level.setBlockAndUpdate(inDoor, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(inFrame, Blocks.STONE.defaultBlockState());
        player.gameMode.useItem(MAIN);
        press(TRAVEL);
        world.tick(12);
        assertTrue(level.getBlockState(at.offset(2, 1, 0)).is(ModContent.TIMEDOOR_FIELD.get()));
        assertTrue(level.getBlockState(ground).is(ModContent.CHRONOVIUM_BLOCK.get()));
        // 12 + 230 ticks is past the 10 seconds the door stays open.
        world.tick(230); // it expires and folds away
        assertTrue(level.getBlockState(inDoor).is(Blocks.STONE) && level.getBlockState(inFrame).is(Blocks.STONE));
        // The block under the frame is grass again after the door folds.
        assertTrue(level.getBlockState(ground).is(Blocks.GRASS_BLOCK));
    }

    @Test
    void travelRefusalsShowTheirMessages() {
        Launcher world = start();
        ServerPlayer player = world.player();
        ItemStack pad = TvaTestWorld.hold(player, MAIN, ModContent.TEMPAD.get());
        try {
            // A 1200-tick hop cooldown, so the first hop after a mark is made is refused.
            TvaTestWorld.config("hopCooldownTicks = 1200\n");
            player.gameMode.useItem(MAIN);
            press(TRAVEL);
            // With no marks, TRAVEL refuses before opening a door.
            assertEquals("[TVA] No mark selected.", TvaTestWorld.lastActionBar(player));
            player.gameMode.useItem(MAIN);
            press(MAKE); press(TRAVEL); walkIn(world);
            // The cooldown, disabled-travel and out-of-charge refusals only show once the player
            // walks into the door.
            assertTrue(TvaTestWorld.lastActionBar(player).startsWith("[TVA] Recharging: "));
            TvaTestWorld.config("allowTemporalHop = false\n");
            player.gameMode.useItem(MAIN);
            press(TRAVEL); walkIn(world);
            assertEquals("[TVA] Time travel is disabled on this server.", TvaTestWorld.lastActionBar(player));
            TvaTestWorld.config("");
            player.gameMode.useItem(MAIN);
            press(TRAVEL); walkIn(world);
            assertEquals("[TVA] Out of charge. Use a Chrono Battery.", TvaTestWorld.lastActionBar(player));
            player.gameMode.useItem(MAIN);
            player.setItemInHand(MAIN, ItemStack.EMPTY);
            // The held item is checked when TRAVEL is clicked, so an emptied hand is refused with
            // the screen still open.
            press(TRAVEL);
            assertEquals("[TVA] Hold a TemPad to do that.", TvaTestWorld.lastActionBar(player));

            player.setItemInHand(MAIN, pad);
            TimeTravel.setCharge(pad, 5);
            player.gameMode.useItem(MAIN);
            player.setPos(1000.5, 65, 1000.5); // the door's cells are not loaded: no room
            press(TRAVEL);
            assertEquals("[TVA] No room for a TimeDoor here.", TvaTestWorld.lastActionBar(player));
            world.tick(30); // stepped through at once
            assertEquals(new BlockPos(0, 65, 0), player.blockPosition());
            // The direct hop still costs one charge: 5 to 4.
            assertEquals(4, TimeTravel.charge(pad));
        } finally {
            // Resets to the defaults so later tests are not held by the cooldown or the disabled
            // flag.
            TvaTestWorld.config("");
        }
    }

    @Test
    void aDayBelowZeroLeadsToTheEndOfTimeAndTravelThereLeadsBack() {
        Launcher world = start();
        ServerPlayer player = world.player();
        TvaTestWorld.hold(player, MAIN, ModContent.TEMPAD.get());
        player.setPos(7.5, 65, 2.5);
        toEndOfTime(world);
        assertEquals(TemPadMenu.TVA, player.level().dimension());
        // Arrival point in the TVA dimension.
        assertEquals(new BlockPos(0, 13, 22), player.blockPosition());
        assertEquals("[TVA] Welcome to the End of Time.", TvaTestWorld.lastActionBar(player));
        ServerLevel tva = world.server.getLevel(TemPadMenu.TVA);
        // A floor block beside the arrival point; it is removed below so a later visit can show
        // whether the vault was rebuilt.
        BlockPos floor = new BlockPos(1, 12, 22);
        assertFalse(tva.getBlockState(floor).isAir());
        assertEquals(Direction.SOUTH, stairFacing(tva, 14, 3, -18)); // the basement stair climbs toward +z
        assertEquals(Direction.SOUTH, stairFacing(tva, 8, 16, -9)); // the east ramp too
        assertEquals(Direction.NORTH, stairFacing(tva, -8, 16, 9)); // the west ramp toward -z
        assertEquals(Direction.SOUTH, stairFacing(tva, 21, 13, 22)); // the +z well's first flight
        assertEquals(Direction.NORTH, stairFacing(tva, 26, 16, 25)); // and its flight back
        assertEquals(Direction.SOUTH, stairFacing(tva, 6, 19, -6)); // no cafeteria table on the ramp
        assertTrue(tva.getBlockState(new BlockPos(4, 19, -5)).isAir()); // nor in the open atrium
        tva.setBlockAndUpdate(floor, Blocks.AIR.defaultBlockState());

        player.gameMode.useItem(MAIN);
        // From the End of Time, TRAVEL returns the player at once with no door to walk into.
        press(TRAVEL);
        assertEquals(ServerLevel.OVERWORLD, player.level().dimension());
        assertEquals(new BlockPos(7, 65, 5), player.blockPosition()); // where they stepped into the door
        assertEquals("[TVA] Returned to the Sacred Timeline.", TvaTestWorld.lastActionBar(player));

        // A second trip lands at the same point.
        toEndOfTime(world);
        assertEquals(new BlockPos(0, 13, 22), player.blockPosition());
        assertTrue(tva.getBlockState(floor).isAir()); // the vault was not built a second time
    }

    private static Direction stairFacing(ServerLevel level, int x, int y, int z) {
        // getValue throws if the block at that position has no FACING property, so a missing stair
        // fails the test.
        return level.getBlockState(new BlockPos(x, y, z)).getValue(StairBlock.FACING);
    }

    private static void toEndOfTime(Launcher world) {
        world.player().gameMode.useItem(MAIN);
        press(TIME); press(DAY_DOWN);
        // Day -1 is shown as End of Time in the picker before traveling.
        assertTrue(TvaTestWorld.screenText().contains("DAY | - | -1 | + | End of Time"), TvaTestWorld.screenText());
        press(TRAVEL);
        walkIn(world);
        world.tick(1); // the door left behind is taken down
    }

    @Test
    void showMenuPropertyOpensThePreviewOnAClientTick() {
        Launcher world = start();
        // Without the property a client tick opens no screen.
        world.tick(1);
        assertNull(TvaTestWorld.screen());
        System.setProperty("tva.showmenu", "true");
        try {
            world.tick(1);
            assertInstanceOf(TempadMenuScreen.class, TvaTestWorld.screen());
            String text = TvaTestWorld.screenText();
            // The preview lists three marks.
            assertTrue(text.contains("MARK-01") && text.contains("MARK-02") && text.contains("MARK-03"), text);
            TvaTestWorld.screen().onClose();
            world.tick(1);
            assertNull(TvaTestWorld.screen()); // closed for good
        } finally {
            System.clearProperty("tva.showmenu");
        }
    }

    /** A new world, ticked so the chunks around the player are loaded and hops left by other tests are over. */
    private static Launcher start() {
        Launcher world = TvaTestWorld.start();
        world.tick(40);
        return world;
    }

    /** Steps into the door TRAVEL opened three blocks ahead, then lets the server see it. */
    private static void walkIn(Launcher world) {
        ServerPlayer player = world.player();
        BlockPos base = player.blockPosition().relative(player.getDirection(), 3);
        // One tick so the door field exists at base before it is checked.
        world.tick(1);
        assertTrue(player.level().getBlockState(base).is(ModContent.TIMEDOOR_FIELD.get()), "no door at " + base);
        // Centred on the cell so the player stands inside the field.
        player.setPos(base.getX() + 0.5, base.getY(), base.getZ() + 0.5);
        world.tick(1);
    }

    private static List<String> marks(ServerPlayer player) {
        // Each mark as "label@coordinates", so a list can be compared in one assertion.
        return TvaMarks.of(player).stream().map(m -> m.label() + "@" + m.coordinates()).toList();
    }

    private static String last(List<String> lines) { return lines.get(lines.size() - 1); }

    private static void press(int[] button) { TvaTestWorld.click(button[0], button[1]); }

    private static void type(String text) {
        // Each character is sent as its own event to whatever screen is current at that moment.
        text.chars().forEach(c -> TvaTestWorld.screen().charTyped(new CharacterEvent(c, 0)));
    }

    private static void keys(int key, int times) {
        // Each press is sent to the current screen, looked up again every time.
        for (int i = 0; i < times; i++) TvaTestWorld.screen().keyPressed(new KeyEvent(key, 0, 0));
    }
}
