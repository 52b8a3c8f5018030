// Stand-in of the host (Minecraft): an item type.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    protected final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    @Override
    public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public int getDefaultMaxStackSize() { return properties.maxStackSize; }

    public Rarity rarity() { return properties.rarity; }

    Map<DataComponentType<?>, Object> defaultComponents() { return properties.components; }

    public String getDescriptionId() {
        // Without an id this gives "item", whereas the host refuses to make an item whose
        // properties have no id set.
        return properties.id == null ? "item" : "item." + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath();
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {}

    @Override
    public String toString() { return properties.id == null ? "item" : properties.id.identifier().toString(); }

    /** What a tooltip is built in. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }

        public Properties stacksTo(int max) { this.maxStackSize = max; return this; }

        public Properties rarity(Rarity rarity) { this.rarity = rarity; return this; }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
