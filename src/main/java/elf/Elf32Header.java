/*
 * Reads the 32-bit ELF file header fields that locate the program and section header tables: their
 * offsets, entry sizes and counts, plus the file type and the section name index. It then hands
 * out 32-bit section header, section info and relocation readers bound to the same reader and byte
 * order. The buffer's order carries the file's endianness into each read. The factory methods let
 * callers work through the ElfHeader base type alone.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Header extends ElfHeader {
    public final ElfReader reader;

    public Elf32Header(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Fields are read at their fixed offsets in the 32-bit header.
        this.type = reader.getType(buffer, 16L);
        // Offset 28 is e_phoff and 32 is e_shoff, both 4-byte words in this layout.
        this.programHeaderOffset = reader.getInt(buffer, 28L);
        this.sectionHeaderOffset = reader.getInt(buffer, 32L);
        this.programHeaderEntrySize = reader.getType(buffer, 42L);
        this.programHeaderCount = reader.getType(buffer, 44L);
        this.sectionHeaderEntrySize = reader.getType(buffer, 46L);
        this.sectionHeaderCount = reader.getType(buffer, 48L);
        this.sectionNameIndex = reader.getType(buffer, 50L);
    }

    @Override
    public ElfRelocation getRelocation(long tableOffset, int index) throws IOException {
        return new Elf32Rel(this.reader, this, tableOffset, index);
    }

    @Override
    public ElfSectionHeader getSectionHeader(long index) throws IOException {
        return new Elf32SectionHeader(this.reader, this, index);
    }

    @Override
    public ElfSectionInfo getSectionInfo(int index) throws IOException {
        return new Elf32SectionInfo(this.reader, this, index);
    }
}
