/*
 * Width-neutral section header fields, filled in by the 32- and 64-bit readers.
 */
package elf;

public abstract class ElfSectionHeader {
    public long flags;
    public long name;
    public long size;
    public long type;
}
