// Stand-in of the host (Mojang DataFixerUpper): a two-way conversion between a value and an NBT tag.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;
import net.minecraft.nbt.ValueTag;

public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    Codec<String> STRING = new Codec<>() {
        @Override public Tag encode(String value) { return ValueTag.of(value); }

        @Override public String decode(Tag tag) { return tag instanceof ValueTag v && v.value() instanceof String s ? s : ""; }
    };

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public Tag encode(B value) { return self.encode(from.apply(value)); }

            @Override public B decode(Tag tag) { return to.apply(self.decode(tag)); }
        };
    }
}
