// Stand-in of the host (Minecraft): an NBT value.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
