/*
 * Width-neutral holder for a relocation entry's offset and info, widened to long.
 */
package elf;

public abstract class ElfRelocation {
    public long info;
    public long offset;
}
