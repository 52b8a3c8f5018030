// Stand-in of the host (Minecraft): saves and loads a slot list as {Items: [{Slot, stack}...]}.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {}

    public static void saveAllItems(TagValueOutput out, NonNullList<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag entry = (CompoundTag) ItemStack.CODEC.encode(items.get(i));
            // Slot is written as an int here, whereas the host stores it as a byte.
            entry.putInt("Slot", i);
            list.add(entry);
        }
        out.put("Items", list);
    }

    public static void loadAllItems(TagValueInput in, NonNullList<ItemStack> items) {
        for (Tag t : in.tag().getListOrEmpty("Items")) {
            if (!(t instanceof CompoundTag entry)) continue;
            int slot = entry.getInt("Slot").orElse(-1);
            if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.CODEC.decode(entry));
        }
    }
}
