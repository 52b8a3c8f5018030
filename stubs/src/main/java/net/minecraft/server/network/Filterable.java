// Stand-in of the host (Minecraft): a value with an optional chat-filtered form.
package net.minecraft.server.network;

import java.util.Optional;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) { return new Filterable<>(value, Optional.empty()); }

    public static Filterable<String> from(FilteredText text) { return passThrough(text.raw()); }

    public T get(boolean filtered) { return filtered ? this.filtered.orElse(raw) : raw; }
}
