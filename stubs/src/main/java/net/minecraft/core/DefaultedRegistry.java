// Stand-in of the host (Minecraft): a registry with a default value for unknown ids.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DefaultedRegistry<T> extends Registry<T> {
    private final Identifier defaultId;

    public DefaultedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        super(key);
        this.defaultId = defaultId;
    }

    @Override
    public T getValue(Identifier id) {
        T value = id == null ? null : super.getValue(id);
        return value != null ? value : super.getValue(defaultId);
    }
}
