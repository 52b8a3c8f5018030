package com.teltalin.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Base64;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** Small NBT helpers: pack inventories / stacks to a Base64 string and back. */
final class Nbt {
    private Nbt() {}

    // ---- whole NonNullList<ItemStack> ----
	static String saveItems(HolderLookup.Provider registry, NonNullList<ItemStack> items) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registry);
        ContainerHelper.saveAllItems(out, items);
        return encode(out.buildResult());
    }

	static void loadItems(HolderLookup.Provider registry, String data, NonNullList<ItemStack> target) {
        target.clear();
        CompoundTag tag = decode(data);
        if (tag != null) ContainerHelper.loadAllItems(TagValueInput.create(ProblemReporter.DISCARDING, registry, tag), target);
    }

    // ---- single ItemStack ----
	static String saveStack(HolderLookup.Provider registry, ItemStack stack) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registry);
        out.store("s", ItemStack.CODEC, stack);
        return encode(out.buildResult());
    }

	static ItemStack loadStack(HolderLookup.Provider registry, String data) {
        CompoundTag tag = decode(data);
        if (tag == null) return ItemStack.EMPTY;
        return TagValueInput.create(ProblemReporter.DISCARDING, registry, tag)
                .read("s", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    // ---- tag <-> string ----
    private static String encode(CompoundTag tag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) { NbtIo.write(tag, out); }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Exception e) { return ""; }
    }

    private static CompoundTag decode(String data) {
        if (data == null || data.isEmpty()) return null;
        try {
            byte[] raw = Base64.getDecoder().decode(data);
            return NbtIo.read(new DataInputStream(new ByteArrayInputStream(raw)));
        } catch (Exception e) { return null; }
    }
}
