package com.teltalin.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A TVA gadget: a plain item whose hover text comes from its {@link TooltipBuilder}.
 */
public class TvaGadgetItem extends Item {

    /** Adds the hover lines of one gadget. */
    @FunctionalInterface
    public interface TooltipBuilder {
        void build(TvaGadgetItem item, ItemStack stack, Consumer<Component> lines);
    }

    private final TooltipBuilder tooltip;

    public TvaGadgetItem(Item.Properties properties, TooltipBuilder tooltip) {
        super(properties);
        this.tooltip = tooltip;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        tooltip.build(this, stack, lines);
    }

    /** A translated line in aqua. */
    public static Component aqua(String key, Object... args) {
        return Component.translatable(key, args).withStyle(ChatFormatting.AQUA);
    }

    /** A translated line in grey. */
    public static Component grey(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.GRAY);
    }
}
