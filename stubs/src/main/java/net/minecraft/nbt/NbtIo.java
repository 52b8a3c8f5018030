// Stand-in of the host (Minecraft): binary NBT reading and writing (its own compact format).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeTag(tag, out); }

    public static CompoundTag read(DataInput in) throws IOException {
        if (!(readTag(in) instanceof CompoundTag c)) throw new IOException("not a compound tag");
        return c;
    }

    private static void writeTag(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag c) {
            out.writeByte(10);
            // A count comes first and no end tag follows, and lists below carry no element type,
            // so these bytes differ from Minecraft's NBT even though the type numbers match.
            out.writeInt(c.tags.size());
            for (Map.Entry<String, Tag> e : c.tags.entrySet()) {
                out.writeUTF(e.getKey());
                writeTag(e.getValue(), out);
            }
        } else if (tag instanceof ListTag l) {
            out.writeByte(9);
            out.writeInt(l.size());
            for (Tag t : l) writeTag(t, out);
        } else {
            Object v = ((ValueTag) tag).value;
            if (v instanceof Byte b) { out.writeByte(1); out.writeByte(b); }
            else if (v instanceof Integer i) { out.writeByte(3); out.writeInt(i); }
            else if (v instanceof Long l) { out.writeByte(4); out.writeLong(l); }
            else if (v instanceof Double d) { out.writeByte(6); out.writeDouble(d); }
            else if (v instanceof String s) { out.writeByte(8); out.writeUTF(s); }
            else if (v instanceof int[] a) {
                out.writeByte(11);
                out.writeInt(a.length);
                for (int i : a) out.writeInt(i);
            } else throw new IOException("cannot write " + v);
        }
    }

    private static Tag readTag(DataInput in) throws IOException {
        int type = in.readByte();
        switch (type) {
            case 10 -> {
                CompoundTag c = new CompoundTag();
                int n = in.readInt();
                for (int i = 0; i < n; i++) c.tags.put(in.readUTF(), readTag(in));
                return c;
            }
            case 9 -> {
                ListTag l = new ListTag();
                int n = in.readInt();
                for (int i = 0; i < n; i++) l.add(readTag(in));
                return l;
            }
            case 1 -> { return new ValueTag(in.readByte()); }
            case 3 -> { return new ValueTag(in.readInt()); }
            case 4 -> { return new ValueTag(in.readLong()); }
            case 6 -> { return new ValueTag(in.readDouble()); }
            case 8 -> { return new ValueTag(in.readUTF()); }
            case 11 -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new ValueTag(a);
            }
            default -> throw new IOException("unknown tag type " + type);
        }
    }
}
