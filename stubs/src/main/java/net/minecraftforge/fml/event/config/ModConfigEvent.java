// Stand-in of the host (Forge): a mod config was loaded.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.fml.config.ModConfig;

public record ModConfigEvent(ModConfig getConfig) {
    public static final EventBus<ModConfigEvent> BUS = EventBus.create(ModConfigEvent.class);
}
