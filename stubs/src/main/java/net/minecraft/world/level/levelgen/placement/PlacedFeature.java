// Stand-in of the host (Minecraft): an ore vein placement read from data/*/worldgen/placed_feature:
// what it replaces with what, how many tries a chunk, the vein size and the height range.
package net.minecraft.world.level.levelgen.placement;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record PlacedFeature(Map<Block, BlockState> targets, int size, int count, int minY, int maxY) {}
