// Stand-in of the host (Forge): a value that exists once its DeferredRegister has run.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class RegistryObject<T> implements Supplier<T> {
    private final Identifier id;
    T value;

    RegistryObject(Identifier id) { this.id = id; }

    public Identifier getId() { return id; }

    @Override
    public T get() {
        // Forge throws NullPointerException here instead.
        if (value == null) throw new IllegalStateException("Registry object not present: " + id);
        return value;
    }
}
