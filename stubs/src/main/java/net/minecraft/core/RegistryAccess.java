// Stand-in of the host (Minecraft): the registries of a server, looked up by registry key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("missing registry " + key));
    }

    /** The holder of a value by its key, searched in the registry the key names. */
    @SuppressWarnings("unchecked")
    public <T> Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        for (Registry<?> registry : registries.values()) {
            if (registry.key().identifier().equals(key.registry())) return ((Registry<T>) registry).get(key);
        }
        return Optional.empty();
    }
}
