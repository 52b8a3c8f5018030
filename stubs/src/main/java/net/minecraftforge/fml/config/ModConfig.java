// Stand-in of the host (Forge): one config file of a mod.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type getType, ForgeConfigSpec getSpec, String getModId) {
    public enum Type { COMMON, CLIENT, SERVER }

    public String getFileName() { return getModId + "-" + getType.name().toLowerCase(java.util.Locale.ROOT) + ".toml"; }
}
