// Stand-in of the host (Minecraft): normal or advanced tooltips.
package net.minecraft.world.item;

public enum TooltipFlag { NORMAL, ADVANCED }
