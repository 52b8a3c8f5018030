// Stand-in of the host (Minecraft): a biome and the tags it belongs to.
package net.minecraft.world.level.biome;

import java.util.Set;

public final class Biome {
    private final BiomeGenerationSettings settings = new BiomeGenerationSettings();
    private final Set<String> tags;

    public Biome(Set<String> tags) { this.tags = tags; }

    public BiomeGenerationSettings getGenerationSettings() { return settings; }

    public boolean is(String tag) { return tags.contains(tag); }
}
