/*
 * Declares each block, item and creative tab the mod adds as suppliers held by three
 * DeferredRegisters, so no block or item is constructed when this class loads; Forge calls the
 * suppliers when it fills each registry. Each block's and item's Properties carries its own
 * registry key through setId, and the string given to key must match the one passed to register.
 * BlockItems reach their blocks by calling RegistryObject.get() inside their suppliers. This works
 * because Forge fills the block registry before the item registry. The tab's icon and contents
 * also look up their items lazily, when the tab is shown.
 */
package com.teltalin;

import com.teltalin.block.ArcReactorBlock;
import com.teltalin.block.ChronoviumBlock;
import com.teltalin.block.TimeDoorBlock;
import com.teltalin.block.TimedoorFieldBlock;
import com.teltalin.block.TvaPictureBlock;
import com.teltalin.item.TvaGadgetItem;
import com.teltalin.item.TvaManualItem;
import com.teltalin.item.TvaTooltips;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All Forge registry objects for the mod, plus the creative tab.
 * DeferredRegisters are wired onto the mod event bus from {@link TeltaLin}.
 */
public final class ModContent {

    /**
     * Holds only static registry handles; the private constructor stops it from being
     * instantiated.
     */
    private ModContent() {}

    // ------------------------------------------------------------------
    // Deferred registers
    // ------------------------------------------------------------------

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, TeltaLin.MODID);

    /**
     * Blocks and items live in separate registries, so a block item can reuse its block's path, as
     * "time_door" does in both, without a clash.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, TeltaLin.MODID);

    /**
     * Built from the vanilla registry key rather than a ForgeRegistries entry; its only entry is
     * TAB at the end of this class.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, TeltaLin.MODID);

    // ------------------------------------------------------------------
    // Blocks
    // ------------------------------------------------------------------

    public static final RegistryObject<Block> TIME_DOOR = BLOCKS.register("time_door",
            () -> new TimeDoorBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("time_door"))
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.COPPER)
                    .lightLevel(state -> state.getValue(TimeDoorBlock.OPEN) ? 15 : 4)
                    .noOcclusion()));

    /**
     * Its light is a constant 14 whatever the state. The time door above instead follows its OPEN
     * property, giving 15 when open and 4 when closed.
     */
    public static final RegistryObject<Block> ARC_REACTOR = BLOCKS.register("arc_reactor",
            () -> new ArcReactorBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("arc_reactor"))
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(4.0f, 8.0f)
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 14)));

    /**
     * With requiresCorrectToolForDrops, breaking it by hand or with the wrong tool yields no
     * drops. Which tools count is decided by block tags, not here.
     */
    public static final RegistryObject<Block> CHRONOVIUM_BLOCK = BLOCKS.register("chronovium_block",
            () -> new ChronoviumBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("chronovium_block"))
                    .mapColor(MapColor.METAL)
                    .strength(5.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * RotatedPillarBlock gives it an axis property, so it is placed aligned to the clicked face's
     * axis. noOcclusion stops it from culling the faces of adjacent blocks.
     */
    public static final RegistryObject<Block> COMPUTER = BLOCKS.register("computer",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("computer"))
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.WOOD)
                    .lightLevel(state -> 7)
                    .noOcclusion()));

    /**
     * Built the same way as COMPUTER, but slightly harder (3.5 against 3.0) and brighter (11
     * against 7).
     */
    public static final RegistryObject<Block> TERMINAL = BLOCKS.register("terminal",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("terminal"))
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(3.5f, 6.0f)
                    .sound(SoundType.WOOD)
                    .lightLevel(state -> 11)
                    .noOcclusion()));

    /**
     * SlabBlock gives it bottom, top and double states, and a second console placed onto a single
     * one merges into the double state. Unlike computer and terminal, it does not set noOcclusion.
     */
    public static final RegistryObject<Block> CONSOLE = BLOCKS.register("console",
            () -> new SlabBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("console"))
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(2.5f, 5.0f)
                    .sound(SoundType.WOOD)
                    .lightLevel(state -> 5)));

    /**
     * The time door field block. Not added to the creative tab;
     * it has no collision and cannot be broken.
     */
    public static final RegistryObject<Block> TIMEDOOR_FIELD = BLOCKS.register("timedoor_field",
            () -> new TimedoorFieldBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("timedoor_field"))
                    .mapColor(MapColor.COLOR_ORANGE)
                    .noCollision()
                    .noOcclusion()
                    .lightLevel(state -> 11)
                    .strength(-1.0f, 3_600_000.0f)
                    .sound(SoundType.GLASS)));

    /**
     * A plain Block with no behaviour of its own. Its hardness and blast resistance are both 3.0.
     */
    public static final RegistryObject<Block> CHRONOVIUM_ORE = BLOCKS.register("chronovium_ore",
            () -> new Block(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("chronovium_ore"))
                    .mapColor(MapColor.STONE)
                    .strength(3.0f, 3.0f)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()));

    /**
     * Its hardness is 4.5 against 3.0 for the stone ore, so it takes longer to mine, while blast
     * resistance stays the same at 3.0.
     */
    public static final RegistryObject<Block> DEEPSLATE_CHRONOVIUM_ORE = BLOCKS.register("deepslate_chronovium_ore",
            () -> new Block(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("deepslate_chronovium_ore"))
                    .mapColor(MapColor.DEEPSLATE)
                    .strength(4.5f, 3.0f)
                    .sound(SoundType.DEEPSLATE)
                    .requiresCorrectToolForDrops()));

    /**
     * Lit at a fixed level of 7 regardless of its state.
     */
    public static final RegistryObject<Block> TVA_PICTURE = BLOCKS.register("tva_picture",
            () -> new TvaPictureBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("tva_picture"))
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(2.0f, 5.0f)
                    .sound(SoundType.WOOD)
                    .lightLevel(state -> 7)));

    // ------------------------------------------------------------------
    // Items
    // ------------------------------------------------------------------

    public static final RegistryObject<Item> TEMPAD = ITEMS.register("tempad",
            () -> new TvaGadgetItem(new Item.Properties()
                    .setId(ITEMS.key("tempad"))
                    .stacksTo(1)
                    .rarity(Rarity.RARE), TvaTooltips.TEMPAD));

    /**
     * Uses the same TvaGadgetItem class as the TemPad. Among the four gadgets here, only the
     * properties and the TvaTooltips argument differ.
     */
    public static final RegistryObject<Item> MOBIUS_MOBILE = ITEMS.register("mobius_mobile",
            () -> new TvaGadgetItem(new Item.Properties()
                    .setId(ITEMS.key("mobius_mobile"))
                    .stacksTo(1)
                    .rarity(Rarity.RARE), TvaTooltips.MOBILE));

    /**
     * Stacks to one like the TemPad and the mobile, but keeps the default rarity instead of RARE.
     */
    public static final RegistryObject<Item> VARIANT_SCANNER = ITEMS.register("variant_scanner",
            () -> new TvaGadgetItem(new Item.Properties()
                    .setId(ITEMS.key("variant_scanner"))
                    .stacksTo(1), TvaTooltips.SCANNER));

    /**
     * Has no stacksTo, so it falls back to the default stack size of 64.
     */
    public static final RegistryObject<Item> CHRONO_BATTERY = ITEMS.register("chrono_battery",
            () -> new TvaGadgetItem(new Item.Properties()
                    .setId(ITEMS.key("chrono_battery")), TvaTooltips.BATTERY));

    /**
     * A plain Item with default properties, so it stacks to 64 and has no behaviour of its own.
     */
    public static final RegistryObject<Item> RAW_CHRONOVIUM = ITEMS.register("raw_chronovium",
            () -> new Item(new Item.Properties()
                    .setId(ITEMS.key("raw_chronovium"))));

    public static final RegistryObject<Item> CHRONOVIUM_INGOT = ITEMS.register("chronovium_ingot",
            () -> new Item(new Item.Properties()
                    .setId(ITEMS.key("chronovium_ingot"))));

    /**
     * Uses its own TvaManualItem class rather than TvaGadgetItem; it stacks to one and has
     * UNCOMMON rarity.
     */
    public static final RegistryObject<Item> TVA_MANUAL = ITEMS.register("tva_manual",
            () -> new TvaManualItem(new Item.Properties()
                    .setId(ITEMS.key("tva_manual"))
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)));

    // BlockItems
    public static final RegistryObject<Item> TIME_DOOR_ITEM = ITEMS.register("time_door",
            () -> new BlockItem(TIME_DOOR.get(), new Item.Properties()
                    .setId(ITEMS.key("time_door"))
                    .stacksTo(16)));

    /**
     * Calling ARC_REACTOR.get() only inside the supplier matters. The block exists by then because
     * blocks register first, while calling get() while this class loads would fail.
     */
    public static final RegistryObject<Item> ARC_REACTOR_ITEM = ITEMS.register("arc_reactor",
            () -> new BlockItem(ARC_REACTOR.get(), new Item.Properties()
                    .setId(ITEMS.key("arc_reactor"))
                    .stacksTo(16)));

    /**
     * The explicit 64 equals the default; the door and reactor items above are capped at 16.
     */
    public static final RegistryObject<Item> CHRONOVIUM_BLOCK_ITEM = ITEMS.register("chronovium_block",
            () -> new BlockItem(CHRONOVIUM_BLOCK.get(), new Item.Properties()
                    .setId(ITEMS.key("chronovium_block"))
                    .stacksTo(64)));

    public static final RegistryObject<Item> COMPUTER_ITEM = ITEMS.register("computer",
            () -> new BlockItem(COMPUTER.get(), new Item.Properties()
                    .setId(ITEMS.key("computer"))
                    .stacksTo(64)));

    public static final RegistryObject<Item> TERMINAL_ITEM = ITEMS.register("terminal",
            () -> new BlockItem(TERMINAL.get(), new Item.Properties()
                    .setId(ITEMS.key("terminal"))
                    .stacksTo(64)));

    /**
     * Has no stacksTo, so it gets the default 64, the same value the other block items set
     * explicitly.
     */
    public static final RegistryObject<Item> CHRONOVIUM_ORE_ITEM = ITEMS.register("chronovium_ore",
            () -> new BlockItem(CHRONOVIUM_ORE.get(), new Item.Properties()
                    .setId(ITEMS.key("chronovium_ore"))));

    public static final RegistryObject<Item> DEEPSLATE_CHRONOVIUM_ORE_ITEM = ITEMS.register("deepslate_chronovium_ore",
            () -> new BlockItem(DEEPSLATE_CHRONOVIUM_ORE.get(), new Item.Properties()
                    .setId(ITEMS.key("deepslate_chronovium_ore"))));

    /**
     * Because the block is a SlabBlock, using a held console on an existing single console can
     * merge the two into a double slab.
     */
    public static final RegistryObject<Item> CONSOLE_ITEM = ITEMS.register("console",
            () -> new BlockItem(CONSOLE.get(), new Item.Properties()
                    .setId(ITEMS.key("console"))
                    .stacksTo(64)));

    // ------------------------------------------------------------------
    // Creative tab
    // ------------------------------------------------------------------

    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("tva_tech",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.teltalin.tva_tech"))
                    .icon(() -> TEMPAD.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // Entries appear in the tab in this order. All fifteen items registered in
                        // this class are listed exactly once. TIMEDOOR_FIELD and TVA_PICTURE have
                        // no items here and so do not appear.
                        output.accept(TEMPAD.get());
                        output.accept(MOBIUS_MOBILE.get());
                        output.accept(VARIANT_SCANNER.get());
                        output.accept(CHRONO_BATTERY.get());
                        output.accept(RAW_CHRONOVIUM.get());
                        output.accept(CHRONOVIUM_INGOT.get());
                        output.accept(ARC_REACTOR_ITEM.get());
                        output.accept(CHRONOVIUM_BLOCK_ITEM.get());
                        output.accept(CHRONOVIUM_ORE_ITEM.get());
                        output.accept(DEEPSLATE_CHRONOVIUM_ORE_ITEM.get());
                        output.accept(TIME_DOOR_ITEM.get());
                        output.accept(COMPUTER_ITEM.get());
                        output.accept(TERMINAL_ITEM.get());
                        output.accept(CONSOLE_ITEM.get());
                        output.accept(TVA_MANUAL.get());
                    })
                    .build());
}
