// Stand-in of the host (Minecraft): a stack of an item with its data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Saves the item id, the count and the components that have a codec. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public Tag encode(ItemStack stack) {
            CompoundTag tag = new CompoundTag();
            // An empty stack encodes to an empty compound here, whereas the host's codec fails on
            // an empty stack.
            if (stack.isEmpty()) return tag;
            tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            tag.putInt("count", stack.count);
            CompoundTag components = new CompoundTag();
            for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
                if (e.getKey().codec() != null) components.put(e.getKey().name(), encodeOne(e.getKey(), e.getValue()));
            }
            if (!components.isEmpty()) tag.put("components", components);
            return tag;
        }

        @SuppressWarnings("unchecked")
        private <T> Tag encodeOne(DataComponentType<T> type, Object value) { return type.codec().encode((T) value); }

        @Override
        public ItemStack decode(Tag tag) {
            if (!(tag instanceof CompoundTag c) || !c.contains("id")) return EMPTY;
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(c.getString("id").orElse(""))), c.getInt("count").orElse(1));
            CompoundTag components = c.getCompound("components").orElse(new CompoundTag());
            // Only the custom data component is read back, so other saved components are lost on
            // load, whereas the host decodes every component.
            if (components.contains(DataComponents.CUSTOM_DATA.name())) {
                stack.set(DataComponents.CUSTOM_DATA, DataComponents.CUSTOM_DATA.codec().decode(components.get(DataComponents.CUSTOM_DATA.name())));
            }
            return stack;
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        if (this.item != null) components.putAll(this.item.defaultComponents());
    }

    public boolean isEmpty() { return item == null || count <= 0 || item == Items.AIR; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void shrink(int n) { count -= n; }

    public void grow(int n) { count += n; }

    /**
     * The limit comes from the item's properties only, whereas the host reads the stack's max
     * stack size component.
     */
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public <T> void set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return;
        if (value == null) components.remove(type);
        else components.put(type, value);
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public Component getHoverName() { return getItem().getName(this); }

    /** The name and then the item's own hover lines, as a tooltip shows them. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // This holds only the name and the item's own lines, whereas the host also adds component
        // lines such as enchantments and lore.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }

    /**
     * The host keeps identity hashing; here the item and count are hashed while equals stays
     * identity.
     */
    @Override
    public int hashCode() { return Objects.hash(item, count); }
}
