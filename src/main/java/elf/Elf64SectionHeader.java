/*
 * Reads the name index, type, flags and size of one 64-bit section header entry; name and type
 * stay 4-byte words while flags and size are 8 bytes.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64SectionHeader extends ElfSectionHeader {
    public Elf64SectionHeader(ElfReader reader, ElfHeader header, long index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long entryOffset = header.sectionHeaderOffset + index * header.sectionHeaderEntrySize;
        this.name = reader.getInt(buffer, entryOffset);
        this.type = reader.getInt(buffer, 4L + entryOffset);
        this.flags = reader.getLong(buffer, 8L + entryOffset);
        // sh_size sits at +32 because the 8-byte sh_addr and sh_offset fields follow flags.
        this.size = reader.getLong(buffer, entryOffset + 32L);
    }
}
