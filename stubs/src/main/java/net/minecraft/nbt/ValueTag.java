// Stand-in of the host (Minecraft): an NBT leaf (number, string, int or long array).
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

public final class ValueTag implements Tag {
    final Object value;

    ValueTag(Object value) { this.value = value; }

    public static ValueTag of(Object value) { return new ValueTag(value); }

    public Object value() { return value; }

    @Override
    public Tag copy() {
        if (value instanceof int[] a) return new ValueTag(a.clone());
        if (value instanceof long[] a) return new ValueTag(a.clone());
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValueTag t)) return false;
        if (value instanceof int[] a && t.value instanceof int[] b) return Arrays.equals(a, b);
        if (value instanceof long[] a && t.value instanceof long[] b) return Arrays.equals(a, b);
        return Objects.equals(value, t.value);
    }

    @Override
    public int hashCode() {
        if (value instanceof int[] a) return Arrays.hashCode(a);
        if (value instanceof long[] a) return Arrays.hashCode(a);
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        if (value instanceof int[] a) return Arrays.toString(a);
        if (value instanceof long[] a) return Arrays.toString(a);
        // Numbers print without SNBT suffixes here, so a long 5 prints as 5, where Minecraft
        // prints 5L.
        return value instanceof String s ? '"' + s + '"' : String.valueOf(value);
    }
}
