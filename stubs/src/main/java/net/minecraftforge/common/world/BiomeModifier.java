// Stand-in of the host (Forge): a data-driven change to biomes.
package net.minecraftforge.common.world;

import net.minecraft.world.level.biome.Biome;

public interface BiomeModifier {
    void modify(Biome biome);
}
