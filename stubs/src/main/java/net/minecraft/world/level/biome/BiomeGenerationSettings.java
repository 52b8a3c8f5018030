// Stand-in of the host (Minecraft): the features a biome generates, one list per step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeGenerationSettings {
    private final List<List<PlacedFeature>> features = new ArrayList<>();

    public List<List<PlacedFeature>> features() { return features; }

    public boolean hasFeature(PlacedFeature feature) {
        return features.stream().anyMatch(step -> step.contains(feature));
    }

    /** Adds a feature to a step (a biome modifier's work). */
    public void addFeature(int step, PlacedFeature feature) {
        while (features.size() <= step) features.add(new ArrayList<>());
        features.get(step).add(feature);
    }
}
