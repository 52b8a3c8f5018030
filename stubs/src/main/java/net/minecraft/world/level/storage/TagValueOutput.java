// Stand-in of the host (Minecraft): writes values into a compound tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput {
    private final CompoundTag tag = new CompoundTag();

    /**
     * Both arguments are ignored; Minecraft encodes with registry ops, reporting failures.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) { return new TagValueOutput(); }

    public <T> void store(String key, Codec<T> codec, T value) { tag.put(key, codec.encode(value)); }

    public void put(String key, Tag value) { tag.put(key, value); }

    public CompoundTag buildResult() { return tag; }
}
