/*
 * Reads one Elf64_Rel entry, an 8-byte offset followed by an 8-byte info value, using the header's
 * byte order.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Rel extends ElfRelocation {
    public Elf64Rel(ElfReader reader, ElfHeader header, long tableOffset, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Each 64-bit entry holds two 8-byte words.
        long entryOffset = tableOffset + index * 16;
        this.offset = reader.getLong(buffer, entryOffset);
        this.info = reader.getLong(buffer, entryOffset + 8L);
    }
}
