// Stand-in of the host (Minecraft): a dimension: its type and the flat layers its generator lays.
package net.minecraft.world.level.dimension;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public record LevelStem(DimensionType type, List<BlockState> layers, boolean overworldFeatures) {}
