/*
 * Adds a placed ore feature, referenced only by its key, to biomes tagged as overworld during the
 * underground-ores generation step, and records that this was done.
 */
package com.teltalin.worldgen;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class ChronoviumOre {
    /**
     * Set only by register and never cleared, so it shows that the call ran, not that the key
     * resolved to a feature.
     */
    private static boolean registered;

    private ChronoviumOre() {
    }

    public static void register() {
        // The key only names the feature; its definition must be present in the placed-feature
        // registry for generation to use it.
        ResourceKey<PlacedFeature> placedKey = ResourceKey.create(
            Registries.PLACED_FEATURE,
            Identifier.fromNamespaceAndPath("teltalin", "chronovium_ore_placed"));

        BiomeModifications.addFeature(
            BiomeSelectors.tag(BiomeTags.IS_OVERWORLD),
            GenerationStep.Decoration.UNDERGROUND_ORES,
            placedKey);

        registered = true;
    }

    public static boolean isRegistered() {
        return registered;
    }
}
