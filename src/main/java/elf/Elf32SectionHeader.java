/*
 * Reads the name index, type, flags and size of one 32-bit section header entry, located through
 * the header's table offset and entry size.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32SectionHeader extends ElfSectionHeader {
    public Elf32SectionHeader(ElfReader reader, ElfHeader header, long index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // For example, a table at 0x1000 with 40-byte entries puts index 2 at 0x1050; sh_size is
        // read at +20.
        long entryOffset = header.sectionHeaderOffset + index * header.sectionHeaderEntrySize;
        this.name = reader.getInt(buffer, entryOffset);
        this.type = reader.getInt(buffer, 4L + entryOffset);
        this.flags = reader.getInt(buffer, 8L + entryOffset);
        this.size = reader.getInt(buffer, entryOffset + 20L);
    }
}
