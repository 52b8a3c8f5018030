// Stand-in of the host (Minecraft): a compound NBT tag; numeric getters read any numeric tag.
package net.minecraft.nbt;

import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

public class CompoundTag implements Tag {
    /**
     * Keys stay sorted, so keySet and toString follow key order, unlike Minecraft's hash-map
     * compound with no set order; toString also differs from SNBT.
     */
    final TreeMap<String, Tag> tags = new TreeMap<>();

    public void put(String key, Tag tag) { tags.put(key, tag); }

    public void putInt(String key, int value) { tags.put(key, new ValueTag(value)); }

    public void putLong(String key, long value) { tags.put(key, new ValueTag(value)); }

    public void putBoolean(String key, boolean value) { tags.put(key, new ValueTag((byte) (value ? 1 : 0))); }

    public void putString(String key, String value) { tags.put(key, new ValueTag(value)); }

    /**
     * A copy of the array is stored, whereas Minecraft's int array tag keeps the caller's array
     * itself.
     */
    public void putIntArray(String key, int[] value) { tags.put(key, new ValueTag(value.clone())); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public void remove(String key) { tags.remove(key); }

    public Set<String> keySet() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }

    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }

    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.intValue() != 0); }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof int[] a ? Optional.of(a.clone()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() { return tags.toString(); }
}
