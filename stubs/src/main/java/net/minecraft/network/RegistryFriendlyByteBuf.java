// Stand-in of the host (Minecraft): a packet buffer with var-ints and length-limited UTF strings.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data;
    private int reader;

    private int readByte() {
        // The written bytes are copied at the first read, so later writes are never read, unlike a
        // real buffer.
        if (data == null) data = out.toByteArray();
        if (reader >= data.length) throw new IndexOutOfBoundsException("read past the end of the packet");
        return data[reader++];
    }

    public void writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            int b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarLong too big");
    }

    public void writeVarInt(int value) { writeVarLong(value & 0xFFFFFFFFL); }

    /**
     * Takes up to ten bytes here; Minecraft throws after five.
     */
    public int readVarInt() { return (int) readVarLong(); }

    public void writeBoolean(boolean value) { out.write(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public void writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        byte[] bytes = new byte[readVarInt()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) readByte();
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " > " + maxLength);
        return text;
    }
}
