// Stand-in of the host (Forge): what the mod's constructor is handed.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public FMLJavaModLoadingContext(String modId) { this.modId = modId; }

    /**
     * Every mod shares the default group here; Forge gives each mod its own.
     */
    public BusGroup getModBusGroup() { return BusGroup.DEFAULT; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) { configs.add(new ModConfig(type, spec, modId)); }

    public List<ModConfig> getConfigs() { return configs; }
}
