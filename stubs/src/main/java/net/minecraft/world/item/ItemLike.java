// Stand-in of the host (Minecraft): anything that stands for an item.
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}
