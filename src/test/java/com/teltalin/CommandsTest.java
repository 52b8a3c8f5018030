/*
 * Drives the /tva commands as the test player in a freshly started world and checks the exact chat
 * text each one sends, along with the state it leaves on items, on the player and on nearby mobs.
 * The run helper notes how many messages the player had, runs the command, then joins only the
 * messages added since, so each assertion sees just that command's replies. State is then read
 * back through TimeTravel, TvaData, TemporalTravelFX and the inventory, and some checks tick the
 * world first so that delayed effects such as the hop animation can finish.
 */
package com.teltalin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import com.teltalin.system.TemporalTravelFX;
import com.teltalin.system.TimeTravel;
import com.teltalin.util.TvaData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.Launcher;

import org.junit.jupiter.api.Test;

class CommandsTest {

    /** Runs the command as the player and returns what the player was told meanwhile, joined with " / ". */
    private static String run(Launcher world, String command) {
        // The helper depends on told being the list that the command appends to: it records the
        // size before the command and cuts the sub-list from that index to the size afterwards.
        List<ServerPlayer.Told> told = world.player().told();
        int before = told.size();
        world.command(command);
        // When a command sends several messages they are joined in order, for example "[TVA] Pig
        // has been pruned. / [TVA] Variant pruned." from a single prune.
        return told.subList(before, told.size()).stream().map(t -> t.text().getString()).collect(Collectors.joining(" / "));
    }

    @Test
    void giveHandsOutEachGadgetAndTheCommandsNeedGamemaster() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        // Each name must produce a "Gave 1x" reply, and the name is passed as the failure message
        // so the failing gadget is shown.
        for (String name : List.of("tempad", "mobius", "scanner", "battery", "reactor", "door", "ingot", "block")) {
            assertTrue(run(world, "/tva give " + name).startsWith("[TVA] Gave 1x "), name);
        }
        // With a count argument the reply states that count.
        assertEquals("[TVA] Gave 3x Chrono Battery", run(world, "/tva give battery 3"));
        // Maps the first nine slots to item paths, with "" for an empty slot. The order shows each
        // give landing in the next free slot and the second battery give merging into the existing
        // stack rather than taking slot 8.
        List<String> slots = player.getInventory().items.stream().limit(9)
                .map(s -> s.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        assertEquals(List.of("tempad", "mobius_mobile", "variant_scanner", "chrono_battery", "arc_reactor",
                "time_door", "chronovium_ingot", "chronovium_block", ""), slots);
        // Slot 3 holds 1 + 3 = 4 batteries.
        assertEquals(4, player.getInventory().items.get(3).getCount());
        // A TemPad handed out by the command starts at full charge.
        assertEquals(TvaConfig.tempadMaxCharge, TimeTravel.charge(player.getInventory().items.get(0)));
        assertEquals("Unknown gadget: banana", run(world, "/tva give banana"));

        int before = player.told().size();
        // A command source with permission level 0 must be refused: performPrefixedCommand returns
        // 0 and the player gets one message that lacks the [TVA] prefix, so it is not the
        // command's own output.
        assertEquals(0, world.server.getCommands().performPrefixedCommand(new CommandSourceStack(world.server, player, 0), "/tva info"));
        assertEquals(before + 1, player.told().size());
        assertFalse(player.told().get(before).text().getString().contains("[TVA]"));
    }

    @Test
    void pinAndHopNeedATemPadAndAPinThenJumpWithTheAnimation() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        // Without a TemPad both commands refuse first; with one but no pin, hop gives the pin
        // hint.
        assertEquals("You need to be holding a TemPad.", run(world, "/tva pin"));
        assertEquals("You need to be holding a TemPad.", run(world, "/tva hop"));
        // A TemPad in the off hand is enough for the commands.
        ItemStack tempad = TvaTestWorld.hold(player, InteractionHand.OFF_HAND, ModContent.TEMPAD.get());
        assertEquals("No destination pinned. Use /tva pin first.", run(world, "/tva hop"));

        // With no arguments pin takes the player's block position, 0 65 0 in this world; with
        // three numbers it pins those.
        assertEquals("[TVA] Pinned x=0 y=65 z=0 (minecraft:overworld)", run(world, "/tva pin"));
        assertEquals("[TVA] Pinned x=10 y=65 z=-6 (minecraft:overworld)", run(world, "/tva pin 10 65 -6"));
        // The pin is stored on the TemPad stack itself as an int array under KEY_PIN_POS.
        assertArrayEquals(new int[] {10, 65, -6}, TvaData.getIntArray(tempad, TimeTravel.KEY_PIN_POS));

        // The charge is refilled (5) before the jump spends one; the animation is still running 20 ticks later.
        assertTrue(run(world, "/tva hop").startsWith("[TVA] Time jump complete"));
        // With the defaults this is 5 - 1 = 4, which /tva info reports below as 4/5.
        assertEquals(TvaConfig.tempadMaxCharge - TvaConfig.hopCost, TimeTravel.charge(tempad));
        assertTrue(TemporalTravelFX.isTravelling(player));
        // The move happens when the animation ends. The arrival message is sent during these
        // ticks, outside any run call, so the whole told list is searched for it.
        world.tick(20);
        assertFalse(TemporalTravelFX.isTravelling(player));
        assertEquals(new BlockPos(10, 65, -6), player.blockPosition());
        // The hop raises the player's variant from 0 to 1.
        assertEquals(1, TimeTravel.variant(player));
        assertTrue(player.told().stream().anyMatch(t -> t.text().getString().equals("[TVA] Hopped to x=10 y=65 z=-6.")));
        assertEquals("[TVA] variant #1, charge 4/5, pinned true, timeline entries 1, reactor false", run(world, "/tva info"));
    }

    @Test
    void hopRightAfterTheWorldStartsIsNotHeldByTheCooldown() {
        Launcher world = TvaTestWorld.start();
        ItemStack tempad = TvaTestWorld.hold(world.player(), InteractionHand.MAIN_HAND, ModContent.TEMPAD.get());
        // The pin is set directly on the stack, so hop is the only command issued at tick 0 of the
        // new world.
        TimeTravel.setPin(tempad, world.server.overworld(), new BlockPos(3, 65, 3));
        assertTrue(run(world, "/tva hop").startsWith("[TVA] Time jump complete"));
    }

    @Test
    void pruneScanAndFreezeActOnTheMobsAround() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        // With no mob nearby, prune and scan refuse, but freeze still succeeds and reports 0 with
        // the default 10.0s.
        assertEquals("No living variant in range to prune.", run(world, "/tva prune"));
        assertEquals("No variant in line of sight.", run(world, "/tva scan"));
        assertEquals("[TVA] Chrono-locked 0 variants for 10.0s", run(world, "/tva freeze"));

        // The pig stands 4 blocks south of the player at 0 65 0.
        Mob pig = EntityTypes.PIG.spawn(world.server.overworld(), new BlockPos(0, 65, 4), EntitySpawnReason.COMMAND);
        assertEquals("[TVA] Pig -> variant #0", run(world, "/tva scan"));
        // The first argument is the radius: at 1 the pig 4 blocks away is missed. The second is a
        // tick count: 40 ticks is reported as 40 / 20 = 2.0s.
        assertEquals("[TVA] Chrono-locked 0 variants for 10.0s", run(world, "/tva freeze 1"));
        assertFalse(pig.isNoAi());
        assertEquals("[TVA] Chrono-locked 1 variants for 2.0s", run(world, "/tva freeze 8 40"));
        assertTrue(pig.isNoAi());
        // A freeze both disables the mob's AI and records a positive unfreeze tick on it.
        assertTrue(TvaData.frozenUntil(pig) > 0);

        // Pruning removes the mob and raises the player's variant from 0 to 1.
        assertEquals("[TVA] Pig has been pruned. / [TVA] Variant pruned.", run(world, "/tva prune"));
        assertTrue(pig.isRemoved());
        assertEquals(1, TimeTravel.variant(player));
    }

    @Test
    void variantAnchorAndTimelineCommands() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        // Without an argument variant reports the number; with one it sets it.
        assertEquals("[TVA] Variant #0", run(world, "/tva variant"));
        assertEquals("[TVA] Variant set to #7", run(world, "/tva variant 7"));
        assertEquals("[TVA] Variant #7", run(world, "/tva variant"));
        assertEquals("[TVA] Your timeline: / Nothing on record yet.", run(world, "/tva timeline"));

        // Anchor toggles on each call: the first sets it at the player's block and the second
        // clears it. Both are logged as timeline entries numbered from 1.
        assertEquals("[TVA] Anchor set at x=0 y=65 z=0.", run(world, "/tva anchor"));
        assertEquals("[TVA] Anchor cleared.", run(world, "/tva anchor"));
        assertNull(TvaData.anchor(player));
        assertEquals("[TVA] Your timeline: /   1. Temporal anchor set at x=0 y=65 z=0 /   2. Temporal anchor released",
                run(world, "/tva timeline"));
    }
}
