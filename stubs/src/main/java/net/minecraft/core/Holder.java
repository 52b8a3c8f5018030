// Stand-in of the host (Minecraft): a reference to a registered value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return () -> value; }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {}
}
