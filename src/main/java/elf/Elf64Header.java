/*
 * Reads the 64-bit ELF file header fields that locate the program and section header tables: their
 * offsets, entry sizes and counts, plus the file type and the section name index. It then hands
 * out 64-bit section header, section info and relocation readers bound to the same reader and byte
 * order. The wider entry point and table offsets shift the later fields to offsets 54 through 62.
 * The factory methods let callers work through the ElfHeader base type alone.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Header extends ElfHeader {
    public final ElfReader reader;

    public Elf64Header(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Fields are read at their fixed offsets in the 64-bit header.
        this.type = reader.getType(buffer, 16L);
        // e_phoff and e_shoff are 8 bytes wide here, hence getLong and the 8-byte buffer.
        this.programHeaderOffset = reader.getLong(buffer, 32L);
        this.sectionHeaderOffset = reader.getLong(buffer, 40L);
        this.programHeaderEntrySize = reader.getType(buffer, 54L);
        this.programHeaderCount = reader.getType(buffer, 56L);
        this.sectionHeaderEntrySize = reader.getType(buffer, 58L);
        this.sectionHeaderCount = reader.getType(buffer, 60L);
        this.sectionNameIndex = reader.getType(buffer, 62L);
    }

    @Override
    public ElfRelocation getRelocation(long tableOffset, int index) throws IOException {
        return new Elf64Rel(this.reader, this, tableOffset, index);
    }

    @Override
    public ElfSectionHeader getSectionHeader(long index) throws IOException {
        return new Elf64SectionHeader(this.reader, this, index);
    }

    @Override
    public ElfSectionInfo getSectionInfo(int index) throws IOException {
        return new Elf64SectionInfo(this.reader, this, index);
    }
}
