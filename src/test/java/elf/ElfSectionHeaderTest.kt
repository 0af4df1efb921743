package elf

import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Section headers are read from the section header table, at their own field offsets. */
class ElfSectionHeaderTest {

    @Test
    fun readsTheNullSectionAndTheSectionNameTable() {
        RandomAccessFile("/bin/ls", "r").use { file ->
            val header = Elf64Header(false, ElfReader(file.channel))
            val first = header.getSectionHeader(0)
            assertEquals(listOf(0L, 0L, 0L, 0L), listOf(first.name, first.type, first.flags, first.size))
            // The section names' table is a string table (SHT_STRTAB = 3) with no flags, inside the file.
            val names = header.getSectionHeader(header.sectionNameIndex.toLong())
            assertEquals(listOf(3L, 0L), listOf(names.type, names.flags))
            assertTrue(names.size in 1 until file.length())
        }
    }
}
