// Stand-in of the host (Mojang DataFixerUpper): a two-way conversion between a value and an NBT tag.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.ValueTag;

public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    Codec<String> STRING = new Codec<>() {
        @Override public Tag encode(String value) { return ValueTag.of(value); }

        // Non-string tags give an empty string here; DataFixerUpper gives an error result.
        @Override public String decode(Tag tag) { return tag instanceof ValueTag v && v.value() instanceof String s ? s : ""; }
    };

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public Tag encode(B value) { return self.encode(from.apply(value)); }

            @Override public B decode(Tag tag) { return to.apply(self.decode(tag)); }
        };
    }

    /** A list of values as a list tag; decoding any other tag fails. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public Tag encode(List<A> values) {
                ListTag list = new ListTag();
                for (A value : values) list.add(self.encode(value));
                return list;
            }

            @Override public List<A> decode(Tag tag) {
                if (!(tag instanceof ListTag list)) throw new IllegalArgumentException("not a list: " + tag);
                List<A> values = new ArrayList<>();
                for (Tag t : list) values.add(self.decode(t));
                return values;
            }
        };
    }

    /** Encodes with the primary codec; decodes with it, or with the alternative where it fails. */
    static <T> Codec<T> withAlternative(Codec<T> primary, Codec<? extends T> alternative) {
        return new Codec<>() {
            @Override public Tag encode(T value) { return primary.encode(value); }

            @Override public T decode(Tag tag) {
                try {
                    return primary.decode(tag);
                } catch (IllegalArgumentException notThisForm) {
                    // DataFixerUpper falls back on any error result, not just this exception.
                    return alternative.decode(tag);
                }
            }
        };
    }
}
