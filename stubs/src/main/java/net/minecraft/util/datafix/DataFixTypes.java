// Stand-in of the host (Minecraft): data-fixer kinds (no upgrading is done).
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL, SAVED_DATA }
