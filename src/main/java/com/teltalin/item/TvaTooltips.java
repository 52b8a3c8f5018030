/*
 * Tooltip builders for the TVA gadgets, each a lambda that pushes translated lines into the
 * consumer it is given, top to bottom. The TemPad and Mobile builders first add a shared charge
 * line and then a blank spacer before their grey tips. The TemPad also shows its pinned dimension
 * and coordinates when a pin is set.
 */
package com.teltalin.item;

import com.teltalin.TvaConfig;
import com.teltalin.system.TimeTravel;
import com.teltalin.util.TvaData;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Tooltip builders for the TVA gadgets, used with {@link TvaGadgetItem}.
 */
public final class TvaTooltips {

    private TvaTooltips() {}

    /** The TemPad — the charge and, once set, the pinned position. */
    public static final TvaGadgetItem.TooltipBuilder TEMPAD = (item, stack, lines) -> {
        chargeLine(stack, lines);
        // The coordinates are read only after hasPin succeeds; pin[0], pin[1] and pin[2] become x,
        // y and z, so the stored array needs at least three entries.
        if (TimeTravel.hasPin(stack)) {
            int[] pin = TvaData.getIntArray(stack, "tva_pin_pos");
            lines.accept(TvaGadgetItem.aqua("teltalin.tooltip.pin",
                    TimeTravel.pinDimension(stack),
                    "x=" + pin[0] + " y=" + pin[1] + " z=" + pin[2]));
        } else {
            lines.accept(TvaGadgetItem.grey("teltalin.tooltip.no_pin"));
        }
        // An empty component renders as a blank line, separating the status lines from the usage
        // tips.
        lines.accept(Component.empty());
        lines.accept(TvaGadgetItem.grey("teltalin.tip.tempad.1"));
        lines.accept(TvaGadgetItem.grey("teltalin.tip.tempad.2"));
    };

    /** The Mobile — the charge, plus two usage tips. */
    public static final TvaGadgetItem.TooltipBuilder MOBILE = (item, stack, lines) -> {
        chargeLine(stack, lines);
        lines.accept(Component.empty());
        lines.accept(TvaGadgetItem.grey("teltalin.tip.mobile.1"));
        lines.accept(TvaGadgetItem.grey("teltalin.tip.mobile.2"));
    };

    /** The Scanner — a single description line. */
    public static final TvaGadgetItem.TooltipBuilder SCANNER = (item, stack, lines) -> {
        lines.accept(Component.empty());
        lines.accept(TvaGadgetItem.grey("teltalin.tooltip.scanner"));
    };

    /** The Battery — a single description line. */
    public static final TvaGadgetItem.TooltipBuilder BATTERY = (item, stack, lines) -> {
        lines.accept(Component.empty());
        lines.accept(TvaGadgetItem.grey("teltalin.tooltip.battery"));
    };

    /**
     * Passes the stack's current charge and the configured maximum as the two arguments of the
     * charge key, so both gadgets measure against tempadMaxCharge.
     */
    private static void chargeLine(ItemStack stack, Consumer<Component> lines) {
        lines.accept(TvaGadgetItem.aqua("teltalin.tooltip.charge",
                TimeTravel.charge(stack), TvaConfig.tempadMaxCharge));
    }
}
