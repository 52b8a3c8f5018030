// Stand-in of the host (Minecraft): a player: profile, inventory, hands, dropping and sneaking.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<LivingEntity> TYPE = new EntityType<>("entity.minecraft.player", 0.6f, 1.8f, LivingEntity::new);
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private boolean shiftKeyDown;

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() { return profile; }

    @Override
    public Component getName() { return Component.literal(profile.name()); }

    /**
     * This is always the standing height; Minecraft lowers it while the player crouches.
     */
    @Override
    public double getEyeHeight() { return 1.62; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }

    public ItemStack getOffhandItem() { return inventory.offhand; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }

    /** Drops the stack from just under the eyes, as a new item entity in the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // Unlike Minecraft, no throw motion, 40-tick pickup delay or thrower is set, so
        // includeThrowerName has no effect.
        ItemEntity item = new ItemEntity(level, getX(), getY() + getEyeHeight() - 0.3, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand = stack;
    }
}
