// Stand-in of the host (Minecraft): access to the registries.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
