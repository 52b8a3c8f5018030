// Stand-in of the host (Minecraft): a stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final EntityType<Entity> TYPE = new EntityType<>("entity.minecraft.item", 0.25f, 0.25f, Entity::new);
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(TYPE, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack item) { this.item = item; }

    /**
     * This is only stored here; in Minecraft it stops the item being picked up for that many
     * ticks.
     */
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
}
