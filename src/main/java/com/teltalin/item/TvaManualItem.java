package com.teltalin.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.WrittenBookItem;

/** The TVA Field Manual item: a written book whose stacks carry {@link TvaManual#content()}. */
public class TvaManualItem extends WrittenBookItem {

    public TvaManualItem(Item.Properties properties) {
        super(properties.component(DataComponents.WRITTEN_BOOK_CONTENT, TvaManual.content()));
    }
}
