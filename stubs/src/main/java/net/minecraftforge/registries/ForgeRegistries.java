// Stand-in of the host (Forge): Forge's view of the registries.
package net.minecraftforge.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.world.BiomeModifier;

public final class ForgeRegistries {
    private ForgeRegistries() {}

    /**
     * Plain vanilla registries here, where Forge exposes them through its own IForgeRegistry type.
     */
    public static final DefaultedRegistry<Block> BLOCKS = BuiltInRegistries.BLOCK;
    public static final DefaultedRegistry<Item> ITEMS = BuiltInRegistries.ITEM;

    public static final class Keys {
        private Keys() {}

        public static final ResourceKey<Registry<BiomeModifier>> BIOME_MODIFIERS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forge", "biome_modifier"));
    }
}
