// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable byte buffer with varints and bounded UTF-8 (Minecraft is not served by any registry).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RegistryFriendlyByteBuf {
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public RegistryFriendlyByteBuf() { this(new byte[0]); }

    public RegistryFriendlyByteBuf(byte[] bytes) {
        this.bytes = bytes;
        this.writerIndex = bytes.length;
    }

    public byte[] toByteArray() { return Arrays.copyOf(bytes, writerIndex); }
    public int readableBytes() { return writerIndex - readerIndex; }

    public RegistryFriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, Math.max(16, bytes.length * 2));
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readableBytes() < 1) throw new IndexOutOfBoundsException("No byte left to read at " + readerIndex);
        return bytes[readerIndex++];
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }

    /** Fails past maxLength characters (or 3 bytes a character). */
    public RegistryFriendlyByteBuf writeUtf(String text, int maxLength) {
        byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
        // Throws IllegalArgumentException here, where Minecraft throws Netty's EncoderException.
        if (text.length() > maxLength || encoded.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        writeVarInt(encoded.length);
        for (byte b : encoded) writeByte(b);
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        // Throws IllegalStateException here, where Minecraft throws Netty's DecoderException.
        if (length < 0 || length > maxLength * 3 || length > readableBytes()) {
            throw new IllegalStateException("The received string byte length " + length + " is invalid (max " + maxLength + ")");
        }
        String text = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }
}
