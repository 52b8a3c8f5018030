// Stand-in of the host (Minecraft): item rarities.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
