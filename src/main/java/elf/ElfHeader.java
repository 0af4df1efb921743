package elf;

import java.io.IOException;

/**
 * ELF file header fields, widened so the 32-bit and 64-bit headers share one shape, and the
 * entry readers each class builds.
 */
public abstract class ElfHeader {
    public boolean bigEndian;
    public int type;
    public long programHeaderOffset;
    public long sectionHeaderOffset;
    public int programHeaderEntrySize;
    public int programHeaderCount;
    public int sectionHeaderEntrySize;
    public int sectionHeaderCount;
    public int sectionNameIndex;

    public abstract ElfRelocation getRelocation(long tableOffset, int index) throws IOException;

    public abstract ElfSectionHeader getSectionHeader(long index) throws IOException;

    public abstract ElfSectionInfo getSectionInfo(int index) throws IOException;
}
