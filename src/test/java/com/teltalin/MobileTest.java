/*
 * Drives Mobius's Mobile through its client screen. Using the item opens MobileScreen, and clicks
 * at fixed y coordinates press its FREEZE, SCAN, TIMELINE, ANCHOR and CLOSE buttons; results are
 * read from the action bar, the chat, the mobs' AI flags and the screen text. Freeze needs an Arc
 * Reactor nearby and enough charge, spends 2 charge, locks mobs within its radius for 200 ticks
 * even if something wakes them, and starts a cooldown counted in server ticks.
 */
package com.teltalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.teltalin.client.MobileScreen;
import com.teltalin.system.MobileAbilities;
import com.teltalin.system.TimeTravel;
import com.teltalin.util.TvaData;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

class MobileTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    // MobileScreen buttons in the 427x240 window: x 134..292, one every 16 from y 101.
    private static final int FREEZE = 108, SCAN = 124, TIMELINE = 140, ANCHOR = 156, CLOSE = 172;

    @Test
    void mobileScreenButtonsFreezeScanPrintTheTimelineAnchorAndClose() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        // hold returns the stack in hand, so its charge can be set and read on the same object
        // later.
        ItemStack mobile = TvaTestWorld.hold(player, MAIN, ModContent.MOBIUS_MOBILE.get());
        Mob pig = EntityTypes.PIG.spawn(level, new BlockPos(0, 65, 4), EntitySpawnReason.COMMAND);
        // The near pig is 4 blocks away and the far one 20, which must fall outside the freeze
        // radius.
        Mob far = EntityTypes.PIG.spawn(level, new BlockPos(20, 65, 0), EntitySpawnReason.COMMAND);
        player.gameMode.useItem(MAIN);
        assertInstanceOf(MobileScreen.class, TvaTestWorld.screen());
        // The header shows variant, charge out of 5 and reactor state, followed by the button
        // labels.
        assertEquals("Mobile | Variant #0 | 0/5 | No reactor | FREEZE | SCAN | TIMELINE | ANCHOR | CLOSE",
                TvaTestWorld.screenText());

        // The reactor is checked before the charge: with neither present the reactor message comes
        // first, and once the reactor is placed the charge message follows.
        press(FREEZE);
        assertEquals("[TVA] Needs a linked Arc Reactor.", TvaTestWorld.lastActionBar(player));
        level.setBlockAndUpdate(new BlockPos(1, 65, 0), ModContent.ARC_REACTOR.get().defaultBlockState()); // beside the player
        press(FREEZE);
        assertEquals("[TVA] Out of charge. Use a Chrono Battery.", TvaTestWorld.lastActionBar(player));
        assertFalse(pig.isNoAi());
        TimeTravel.setCharge(mobile, 5);
        // A screen opened before the freeze, kept so it can be clicked after the cooldown has
        // started.
        Screen stale = TvaTestWorld.screen();
        press(FREEZE);
        assertEquals("[TVA] Froze 1 targets for 10 seconds.", TvaTestWorld.lastActionBar(player));
        assertTrue(pig.isNoAi());
        assertFalse(far.isNoAi()); // outside the radius
        // This freeze cost 2 charge: 5 to 3.
        assertEquals(3, TimeTravel.charge(mobile));
        // The screen was refreshed after the freeze and now shows the cooldown on the button.
        assertTrue(TvaTestWorld.screenText().contains("Reactor linked | FREEZE (20s) | SCAN"), TvaTestWorld.screenText());
        stale.mouseClicked(new MouseButtonEvent(200, FREEZE, 0), false); // a screen opened before the freeze
        // The cooldown still holds when the click comes from a screen whose labels predate it.
        assertEquals("[TVA] Chrono freeze recharging: 20.0s left.", TvaTestWorld.lastActionBar(player));

        press(SCAN);
        assertEquals("[TVA] Pig is variant #0.", TvaTestWorld.lastActionBar(player));
        // TIMELINE writes to chat rather than the action bar, so the last two chat entries are the
        // header and the single freeze entry.
        press(TIMELINE);
        List<ServerPlayer.Told> told = player.told();
        assertEquals("[TVA] Your timeline:", told.get(told.size() - 2).text().getString());
        assertEquals("  1. Chrono-lock on 1 variants for 10.0s", told.get(told.size() - 1).text().getString());
        // ANCHOR toggles the same way as the /tva anchor command.
        press(ANCHOR);
        assertEquals("[TVA] Anchor set at x=0 y=65 z=0.", TvaTestWorld.lastActionBar(player));
        assertNotNull(TvaData.anchor(player));
        press(ANCHOR);
        assertEquals("[TVA] Anchor cleared.", TvaTestWorld.lastActionBar(player));
        assertNull(TvaData.anchor(player));
        press(CLOSE);
        assertNull(TvaTestWorld.screen());
    }

    @Test
    void frozenMobsStayLockedUntilTheHoldEndsAndTheCooldownCountsTicks() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        ServerLevel level = world.server.overworld();
        TimeTravel.setCharge(TvaTestWorld.hold(player, MAIN, ModContent.MOBIUS_MOBILE.get()), 5);
        level.setBlockAndUpdate(new BlockPos(2, 65, 0), ModContent.ARC_REACTOR.get().defaultBlockState());
        Mob pig = EntityTypes.PIG.spawn(level, new BlockPos(3, 65, 0), EntitySpawnReason.COMMAND);
        player.gameMode.useItem(MAIN);
        press(FREEZE);
        pig.setNoAi(false); // woken by something else: the upkeep locks it again
        world.tick(5);
        // Within 5 ticks the upkeep has disabled the pig's AI again.
        assertTrue(pig.isNoAi());
        world.tick(190);
        assertTrue(pig.isNoAi());
        world.tick(10); // the 200-tick hold is over
        assertFalse(pig.isNoAi());

        world.tick(175); // 380 ticks after the freeze, of the default 400-tick cooldown
        // 400 - 380 leaves 20 ticks, and 20 more ticks bring the cooldown to 0. The pig is still
        // in range and 3 charge remain, so a second freeze succeeds.
        assertEquals(20, MobileAbilities.freezeCooldown(player));
        world.tick(20);
        assertEquals(0, MobileAbilities.freezeCooldown(player));
        player.gameMode.useItem(MAIN);
        press(FREEZE);
        assertEquals("[TVA] Froze 1 targets for 10 seconds.", TvaTestWorld.lastActionBar(player));
    }

    @Test
    void mobileScreenShowsTheLatestTimelineEntry() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        TvaTestWorld.hold(player, MAIN, ModContent.MOBIUS_MOBILE.get());
        player.gameMode.useItem(MAIN);
        press(ANCHOR);
        press(ANCHOR); // the timeline now holds "anchor set at ..." then "anchor released"
        String text = TvaTestWorld.screenText();
        assertTrue(text.contains("Temporal anchor released"), text);
        assertFalse(text.contains("Temporal anchor set"), text);
    }

    /**
     * Every button is pressed at x 200, inside the 134..292 column.
     */
    private static void press(int y) { TvaTestWorld.click(200, y); }
}
