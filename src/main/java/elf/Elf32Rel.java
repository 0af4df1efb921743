/*
 * Reads one Elf32_Rel entry, an offset word followed by an info word, from a relocation table
 * using the header's byte order.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Rel extends ElfRelocation {
    public Elf32Rel(ElfReader reader, ElfHeader header, long tableOffset, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Each 32-bit entry holds two 4-byte words.
        long entryOffset = tableOffset + index * 8;
        this.offset = reader.getInt(buffer, entryOffset);
        this.info = reader.getInt(buffer, entryOffset + 4L);
    }
}
