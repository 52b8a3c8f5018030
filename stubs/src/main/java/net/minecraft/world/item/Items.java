// Stand-in of the host (Minecraft): the vanilla items the mod names, and an item for each vanilla block.
package net.minecraft.world.item;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    public static final Item AIR = register("air", Item::new);
    public static final Item DIAMOND = register("diamond", Item::new);
    public static final Item EMERALD = register("emerald", Item::new);
    public static final Item WRITTEN_BOOK = register("written_book", WrittenBookItem::new);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new);
    public static final Item DIAMOND_BLOCK = blockItems(Blocks.DIAMOND_BLOCK);

    /** Registers an item for every vanilla block (once) and returns the one for {@code wanted}. */
    private static Item blockItems(Block wanted) {
        for (Map.Entry<ResourceKey<Block>, Block> e : BuiltInRegistries.BLOCK.entrySet()) {
            Block block = e.getValue();
            // Every other block gets a BlockItem here; in Minecraft some blocks have none.
            if (block == Blocks.AIR || block.asItem() != null) continue;
            register(e.getKey().identifier().getPath(), p -> new BlockItem(block, p));
        }
        return wanted.asItem();
    }

    private static Item register(String name, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return BuiltInRegistries.ITEM.register(key.identifier(), factory.apply(new Item.Properties().setId(key)));
    }
}
