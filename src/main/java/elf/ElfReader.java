/*
 * Reads fixed-width fields at absolute offsets of a file through positional channel reads, which
 * leave the channel's own position unchanged. Each getter first fills the start of the caller's
 * buffer through read, then decodes it in that buffer's byte order. The buffer is overwritten on
 * every call and needs room for 8 bytes before getLong can be used.
 */
package elf;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads unsigned 2-, 4- and 8-byte fields at absolute offsets of an ELF file, in the byte order
 * of the buffer the caller passes.
 */
public class ElfReader {
    public final FileChannel channel;

    public ElfReader(FileChannel channel) {
        this.channel = channel;
    }

    public int getType(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 2);
        // Masking widens the signed short: 0xFFFE reads as -2 and is returned as 65534.
        return buffer.getShort() & 0xFFFF;
    }

    public long getInt(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public long getLong(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 8);
        return buffer.getLong();
    }

    private void read(ByteBuffer buffer, long offset, int length) throws IOException {
        buffer.position(0);
        buffer.limit(length);
        while (buffer.hasRemaining()) {
            // The offset advances by the bytes already read, so a short read resumes where it
            // stopped; -1 means the file ended before length bytes arrived.
            if (channel.read(buffer, offset + buffer.position()) == -1) {
                throw new EOFException();
            }
        }
        buffer.position(0);
    }
}
