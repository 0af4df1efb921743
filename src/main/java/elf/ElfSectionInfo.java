/*
 * Holds the sh_info value read by a 32- or 64-bit subclass.
 */
package elf;

public abstract class ElfSectionInfo {
    public long info;
}
