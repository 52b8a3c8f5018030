// Stand-in of the host (Minecraft): why an entity was spawned.
package net.minecraft.world.entity;

public enum EntitySpawnReason { NATURAL, COMMAND, SPAWN_ITEM_USE }
