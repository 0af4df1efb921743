/*
 * Reads only the 4-byte sh_info field at offset 44 of a 64-bit section header entry; index 1 with
 * 64-byte entries reads sectionHeaderOffset + 108.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64SectionInfo extends ElfSectionInfo {
    public Elf64SectionInfo(ElfReader reader, ElfHeader header, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        this.info = reader.getInt(buffer, header.sectionHeaderOffset + index * header.sectionHeaderEntrySize + 44L);
    }
}
