/*
 * Checks what loading the mod leaves in place: 10 blocks and 15 items under the teltalin
 * namespace, the tva_tech creative tab and the mod items listed in vanilla tabs, the network
 * channel, the config file round trip, item tooltips and the field manual's pages. The helpers
 * count registry entries by namespace, map stacks to item paths, and render a stack's tooltip as
 * plain strings.
 */
package com.teltalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.teltalin.client.TempadMenuScreen;
import com.teltalin.network.TvaNetwork;
import com.teltalin.system.TimeTravel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraftforge.fml.Launcher;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class ModLoadingTest {

    private static long modEntries(Registry<?> registry) {
        // Only entries in the teltalin namespace are counted, so vanilla content does not affect
        // the totals.
        return registry.entrySet().stream().filter(e -> e.getKey().identifier().getNamespace().equals("teltalin")).count();
    }

    private static List<String> ids(List<ItemStack> stacks) {
        return stacks.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
    }

    private static List<String> tooltip(ServerPlayer player, ItemStack stack) {
        // Uses the empty context and the NORMAL flag, and flattens each line with getString so the
        // tests compare plain text.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    @Test
    void loadingRegistersContentTabChannelAndListeners() {
        Launcher world = TvaTestWorld.start();
        assertEquals(10, modEntries(BuiltInRegistries.BLOCK));
        assertEquals(15, modEntries(BuiltInRegistries.ITEM));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(Identifier.fromNamespaceAndPath("teltalin", "tva_tech")));
        assertTrue(TvaNetwork.isInitialized());

        TvaTestWorld.hold(world.player(), InteractionHand.MAIN_HAND, ModContent.TEMPAD.get());
        // Using a TemPad opens TempadMenuScreen, which shows that the item's use handling is in
        // place. The screen is then closed so it does not carry over.
        world.player().gameMode.useItem(InteractionHand.MAIN_HAND);
        assertTrue(TvaTestWorld.screen() instanceof TempadMenuScreen);
        TvaTestWorld.screen().onClose();
    }

    @Test
    void configFileValuesReachTvaConfigAndAMissingFileIsWrittenWithDefaults() throws Exception {
        TvaTestWorld.start();
        Path dir = Files.createTempDirectory("tvacfg");
        // One directory holds a partial config; the other is empty, so reloading from it writes a
        // file with the defaults.
        Path empty = Files.createTempDirectory("tvacfg");
        // freezeRadius is given 99 to exercise the range check.
        Files.writeString(dir.resolve("teltalin-common.toml"), "allowPruning = false\nhopCost = 2\nfreezeRadius = 99\n");
        try {
            ModLoader.reloadConfigs(dir);
            assertFalse(TvaConfig.allowPruning);
            assertEquals(2, TvaConfig.hopCost);
            assertEquals(8, TvaConfig.freezeRadius); // out of range: the default
        } finally {
            // Reloading from the empty directory in finally puts the defaults back even if an
            // assertion fails, so later tests run on default values.
            ModLoader.reloadConfigs(empty);
        }
        assertTrue(TvaConfig.allowPruning);
        assertEquals(1, TvaConfig.hopCost);
        // The written file holds each checked key with its default and a description comment, such
        // as the one for hopCost.
        String written = Files.readString(empty.resolve("teltalin-common.toml"));
        assertTrue(written.contains("allowPruning = true"), written);
        assertTrue(written.contains("hopCost = 1"), written);
        assertTrue(written.contains("# Charge consumed by one time jump."), written);
        assertTrue(written.contains("announceTimeline = false"), written);
    }

    @Test
    void creativeTabsListTheModItems() {
        TvaTestWorld.start();
        ResourceKey<CreativeModeTab> tab = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                Identifier.fromNamespaceAndPath("teltalin", "tva_tech"));
        // The mod's own tab lists all 15 items in this order.
        assertEquals(List.of("tempad", "mobius_mobile", "variant_scanner", "chrono_battery", "raw_chronovium",
                "chronovium_ingot", "arc_reactor", "chronovium_block", "chronovium_ore", "deepslate_chronovium_ore",
                "time_door", "computer", "terminal", "console", "tva_manual"), ids(ModLoader.tabContents(tab)));
        // Only some mod items also appear in vanilla tabs: the four gadgets in tools, the reactor
        // in redstone, and the door and block in building.
        assertEquals(List.of("tempad", "mobius_mobile", "variant_scanner", "chrono_battery"),
                ids(ModLoader.tabContents(CreativeModeTabs.TOOLS_AND_UTILITIES)));
        assertEquals(List.of("arc_reactor"), ids(ModLoader.tabContents(CreativeModeTabs.REDSTONE_BLOCKS)));
        assertEquals(List.of("time_door", "chronovium_block"), ids(ModLoader.tabContents(CreativeModeTabs.BUILDING_BLOCKS)));
    }

    @Test
    void gadgetTooltipsShowChargePinAndTranslatedTips() {
        Launcher world = TvaTestWorld.start();
        ServerPlayer player = world.player();
        ItemStack tempad = new ItemStack(ModContent.TEMPAD.get());
        // A fresh stack has no pin, so the third line reads "No timeline pinned", and charge 3
        // shows against the maximum of 5.
        TimeTravel.setCharge(tempad, 3);
        // The lines are name, charge, pin state, a blank separator, then the tips.
        assertEquals(List.of("TemPad", "Charge: 3/5", "No timeline pinned", "",
                "Use to open the TemPad menu.", "Make marks, then open a TimeDoor to one."), tooltip(player, tempad));
        TimeTravel.setPin(tempad, world.server.overworld(), new BlockPos(4, 64, -7));
        // Once a pin is set, the third line names the dimension and coordinates.
        assertEquals("Pinned: minecraft:overworld (x=4 y=64 z=-7)", tooltip(player, tempad).get(2));

        assertEquals(List.of("Mobius's Mobile", "Charge: 0/5", "", "Use to open the Mobile.",
                "Freeze, scan and anchor variants."), tooltip(player, new ItemStack(ModContent.MOBIUS_MOBILE.get())));
        // Items without charge show only their name, a blank line and one tip.
        assertEquals(List.of("Variant Scanner", "", "Use on a creature to read its variant number."),
                tooltip(player, new ItemStack(ModContent.VARIANT_SCANNER.get())));
        assertEquals(List.of("Chrono Battery", "", "Use to recharge a TemPad or Mobile."),
                tooltip(player, new ItemStack(ModContent.CHRONO_BATTERY.get())));
    }

    @Test
    void theFieldManualIsAWrittenBookWithAllItsPages() {
        TvaTestWorld.start();
        // TvaManualItem puts the book content on the item's properties, so a plain new stack
        // already carries every page.
        WrittenBookContent book = new ItemStack(ModContent.TVA_MANUAL.get()).get(DataComponents.WRITTEN_BOOK_CONTENT);
        assertEquals("TVA FIELD MANUAL", book.title().raw());
        assertEquals("Time Variance Authority", book.author());
        // Page 0 opens the manual and page 40, the last of the 41, is the final appendix.
        assertEquals(41, book.pages().size());
        assertTrue(book.pages().get(0).raw().getString().startsWith("TIME VARIANCE AUTHORITY\n"));
        assertTrue(book.pages().get(40).raw().getString().startsWith("APPENDIX V - NOTICES\n"));
        for (var page : book.pages()) { // a book page shows 14 lines
            // Trailing whitespace is stripped first so blank trailing lines are not counted.
            String text = page.raw().getString().stripTrailing();
            assertTrue(text.split("\n").length <= 14, text);
        }
    }
}
