// Stand-in for Minecraft's PacketByteBuf (class_2540): a byte buffer written in full before it is read.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

public class class_2540 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    private interface Write { void to(DataOutputStream out) throws IOException; }

    private interface Read<T> { T from(DataInputStream in) throws IOException; }

    private class_2540 write(Write write) {
        try { write.to(out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }

    private <T> T read(Read<T> read) {
        // The bytes are copied once, at the first read, so anything written after that cannot be
        // read; a Netty-backed buffer reads whatever has been written.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        try { return read.from(in); } catch (IOException e) { throw new IllegalStateException("Read past the end of the buffer", e); }
    }

    public class_2540 method_52964(boolean value) {
        return write(o -> o.writeBoolean(value));
    }

    public boolean readBoolean() {
        return read(DataInputStream::readBoolean);
    }

    public class_2540 method_10814(String text) {
        return write(o -> o.writeUTF(text));
    }

    public String method_19772() {
        return read(i -> i.readUTF());
    }

    public class_2540 method_10804(int value) {
        // Always writes four bytes here; Minecraft writes a VarInt of one to five bytes.
        return write(o -> o.writeInt(value));
    }

    public int method_10816() {
        return read(DataInputStream::readInt);
    }

    public class_2540 method_10797(UUID id) {
        return write(o -> { o.writeLong(id.getMostSignificantBits()); o.writeLong(id.getLeastSignificantBits()); });
    }

    public UUID method_10790() {
        return read(i -> new UUID(i.readLong(), i.readLong()));
    }
}
