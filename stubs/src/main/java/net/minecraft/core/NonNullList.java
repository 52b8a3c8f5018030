// Stand-in of the host (Minecraft): a fixed-size list that never holds null; clear() refills it.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;

public class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;
    private final E fill;

    private NonNullList(int size, E fill) {
        this.items = new Object[size];
        this.fill = fill;
        Arrays.fill(items, fill);
    }

    /**
     * A null fill is accepted here, unlike Minecraft's withSize, which rejects it.
     */
    public static <E> NonNullList<E> withSize(int size, E fill) { return new NonNullList<>(size, fill); }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int i) { return (E) items[i]; }

    @Override
    public E set(int i, E value) {
        E old = get(i);
        items[i] = java.util.Objects.requireNonNull(value);
        return old;
    }

    @Override
    public int size() { return items.length; }

    @Override
    public void clear() { Arrays.fill(items, fill); }
}
