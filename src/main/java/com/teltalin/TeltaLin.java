/*
 * Bootstraps the mod when the loader constructs it. The constructor initialises networking,
 * registers the deferred block, item and tab registries on the mod bus, hooks the setup and
 * creative-tab listeners, registers game-event handlers and the common config. The tab listener
 * then adds selected mod items to three vanilla creative tabs.
 */
package com.teltalin;

import com.mojang.logging.LogUtils;
import com.teltalin.event.TvaEvents;
import com.teltalin.network.TvaNetwork;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point. Registers content, wires lifecycle events and registers
 * the common config.
 */
@Mod(TeltaLin.MODID)
public final class TeltaLin {

    public static final String MODID = "teltalin";
    /** Shared logger. */
    public static final Logger LOGGER = LogUtils.getLogger();

    public TeltaLin(FMLJavaModLoadingContext context) {
        var bus = context.getModBusGroup();

        // Register all deferred content.
        TvaNetwork.init();
        // Deferred registries must be attached while the constructor runs, so their entries exist
        // when registration events fire.
        ModContent.BLOCKS.register(bus);
        ModContent.ITEMS.register(bus);
        ModContent.TABS.register(bus);

        // Lifecycle + tab contents.
        FMLCommonSetupEvent.getBus(bus).addListener(TeltaLin::commonSetup);
        // Registered on the event's own static bus, not through the mod bus group obtained above.
        BuildCreativeModeTabContentsEvent.BUS.addListener(TeltaLin::addToVanillaTabs);

        // Game-event handlers.
        TvaEvents.register();

        // Config.
        context.registerConfig(ModConfig.Type.COMMON, TvaConfig.SPEC);

        LOGGER.info("TVA Tech initialised - mind the reset button.");
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("TVA Tech common setup complete.");
    }

    private static void addToVanillaTabs(BuildCreativeModeTabContentsEvent event) {
        var tab = event.getTabKey();
        // Tab keys are compared by reference, and any other tab gets nothing from this listener.
        if (tab == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModContent.TEMPAD.get());
            event.accept(ModContent.MOBIUS_MOBILE.get());
            event.accept(ModContent.VARIANT_SCANNER.get());
            event.accept(ModContent.CHRONO_BATTERY.get());
        } else if (tab == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(ModContent.ARC_REACTOR_ITEM.get());
        } else if (tab == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(ModContent.TIME_DOOR_ITEM.get());
            event.accept(ModContent.CHRONOVIUM_BLOCK_ITEM.get());
        }
    }

}
