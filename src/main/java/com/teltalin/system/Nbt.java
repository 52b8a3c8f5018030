/*
 * Converts item containers and single item stacks to Base64 text holding binary NBT, and back
 * again. It also provides a codec that stores strings too long for one NBT string. Saving builds a
 * compound tag with the registry-aware value output, and encode turns it into bytes and then text.
 * Loading reverses this through decode. Any decoding failure becomes "no data", so loaders return
 * empty results instead of throwing.
 */
package com.teltalin.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** Small NBT helpers: pack inventories / stacks to a Base64 string and back, and save long strings. */
final class Nbt {
    private Nbt() {}

    /**
     * A string of any length, saved as a list of pieces, since one NBT string holds at most 65535
     * bytes. A save that holds it as one string is read too.
     */
    static final Codec<String> LONG_STRING = Codec.withAlternative(
            Codec.STRING.listOf().xmap(pieces -> String.join("", pieces), Nbt::pieces), Codec.STRING);

    /** Pieces of 20000 characters: at most 3 bytes each in an NBT string. */
    private static List<String> pieces(String text) {
        // Slices are taken in order and joined back without a separator, so the round trip
        // restores the text exactly. For example, 45000 characters become pieces of 20000, 20000
        // and 5000. At 3 bytes per character, a piece is at most 60000 bytes, under the 65535
        // limit.
        List<String> pieces = new ArrayList<>();
        for (int at = 0; at < text.length(); at += 20_000) {
            pieces.add(text.substring(at, Math.min(text.length(), at + 20_000)));
        }
        return pieces;
    }

    // ---- whole NonNullList<ItemStack> ----
	static String saveItems(HolderLookup.Provider registry, NonNullList<ItemStack> items) {
        // With the discarding reporter, problems met while writing items are dropped instead of
        // reported.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registry);
        ContainerHelper.saveAllItems(out, items);
        return encode(out.buildResult());
    }

	static void loadItems(HolderLookup.Provider registry, String data, NonNullList<ItemStack> target) {
        // The target is cleared first, so stacks already in it never survive when the data is
        // missing or unreadable.
        target.clear();
        CompoundTag tag = decode(data);
        if (tag != null) ContainerHelper.loadAllItems(TagValueInput.create(ProblemReporter.DISCARDING, registry, tag), target);
    }

    // ---- single ItemStack ----
	static String saveStack(HolderLookup.Provider registry, ItemStack stack) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registry);
        // The key "s" must match the one loadStack reads.
        out.store("s", ItemStack.CODEC, stack);
        return encode(out.buildResult());
    }

	static ItemStack loadStack(HolderLookup.Provider registry, String data) {
        CompoundTag tag = decode(data);
        if (tag == null) return ItemStack.EMPTY;
        // A tag that decodes but has no readable "s" entry also yields an empty stack.
        return TagValueInput.create(ProblemReporter.DISCARDING, registry, tag)
                .read("s", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    // ---- tag <-> string ----
    private static String encode(CompoundTag tag) {
        // Any failure while writing produces an empty string, which decode later treats the same
        // as absent data.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) { NbtIo.write(tag, out); }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Exception e) { return ""; }
    }

    private static CompoundTag decode(String data) {
        // Null, empty, malformed Base64 and unreadable NBT all return null. Callers treat null as
        // "nothing saved".
        if (data == null || data.isEmpty()) return null;
        try {
            byte[] raw = Base64.getDecoder().decode(data);
            return NbtIo.read(new DataInputStream(new ByteArrayInputStream(raw)));
        } catch (Exception e) { return null; }
    }
}
