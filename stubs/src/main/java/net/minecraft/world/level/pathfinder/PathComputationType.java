// Stand-in of the host (Minecraft): kinds of pathfinding.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType { LAND, WATER, AIR }
