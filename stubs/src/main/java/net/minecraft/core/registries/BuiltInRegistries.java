// Stand-in of the host (Minecraft): the built-in registries (vanilla entries plus the mods').
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"));
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);

    /** The built-in registry with this key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(net.minecraft.resources.ResourceKey<? extends Registry<T>> key) {
        for (Registry<?> r : new Registry<?>[] {BLOCK, ITEM, CREATIVE_MODE_TAB}) {
            if (r.key() == key) return (Registry<T>) r;
        }
        return null;
    }
}
