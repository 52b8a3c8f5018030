// Stand-in of the host (Minecraft): the item data kinds the mod uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data", new Codec<>() {
        @Override public Tag encode(CustomData value) { return value.copyTag(); }

        @Override public CustomData decode(Tag tag) { return CustomData.of(tag instanceof CompoundTag c ? c : new CompoundTag()); }
    });
    /**
     * It has no codec here, while Minecraft's written book component has one.
     */
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = new DataComponentType<>("minecraft:written_book_content", null);
}
