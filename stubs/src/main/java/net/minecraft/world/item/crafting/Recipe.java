// Stand-in of the host (Minecraft): a loaded recipe: its type, result and the items it names.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Recipe<T>(String type, List<Item> ingredients, ItemStack result) {}
