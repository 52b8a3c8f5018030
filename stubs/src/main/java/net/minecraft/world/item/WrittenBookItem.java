// Stand-in of the host (Minecraft): a signed book.
package net.minecraft.world.item;

public class WrittenBookItem extends Item {
    public WrittenBookItem(Item.Properties properties) { super(properties); }
}
