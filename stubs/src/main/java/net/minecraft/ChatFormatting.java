// Stand-in of the host (Minecraft): chat colours.
package net.minecraft;

/**
 * Only four of Minecraft's colours, and none of its styles.
 */
public enum ChatFormatting { AQUA, DARK_AQUA, GOLD, GRAY }
