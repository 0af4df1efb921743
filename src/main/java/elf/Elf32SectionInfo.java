/*
 * Reads only the sh_info word at offset 28 of a 32-bit section header entry; index 1 with 40-byte
 * entries reads sectionHeaderOffset + 68.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32SectionInfo extends ElfSectionInfo {
    public Elf32SectionInfo(ElfReader reader, ElfHeader header, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        this.info = reader.getInt(buffer, header.sectionHeaderOffset + index * header.sectionHeaderEntrySize + 28L);
    }
}
