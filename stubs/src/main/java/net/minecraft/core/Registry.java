// Stand-in of the host (Minecraft): a registry of values by key, in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> keys = new java.util.IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registration never closes here; Minecraft freezes its registries after loading and then
     * rejects new entries.
     */
    public T register(Identifier id, T value) {
        ResourceKey<T> k = ResourceKey.create(key, id);
        if (entries.containsKey(k)) throw new IllegalStateException("duplicate registration " + id);
        entries.put(k, value);
        keys.put(value, k);
        return value;
    }

    public boolean containsKey(ResourceKey<T> k) { return entries.containsKey(k); }

    public boolean containsKey(Identifier id) { return entries.containsKey(ResourceKey.create(key, id)); }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
        T value = entries.get(k);
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(k, value));
    }

    public T getValue(Identifier id) { return entries.get(ResourceKey.create(key, id)); }

    public Identifier getKey(T value) {
        ResourceKey<T> k = keys.get(value);
        return k == null ? null : k.identifier();
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() { return Collections.unmodifiableMap(entries).entrySet(); }

    public int size() { return entries.size(); }
}
