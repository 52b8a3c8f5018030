// Stand-in of the host (Minecraft): a dimension's settings, read from data/*/dimension_type/*.json.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasEnderDragonFight, int minY, int height) {}
