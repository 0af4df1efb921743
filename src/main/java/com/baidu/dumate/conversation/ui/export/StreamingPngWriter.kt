/*
 * Writes an 8-bit RGBA PNG to a stream one row at a time, so the whole image is never held in
 * memory. The constructor writes the signature and IHDR at once. Each writeRow prefixes filter
 * byte 0, feeds the row to one Deflater and emits ready output as IDAT chunks. finish pads missing
 * rows, flushes the deflater and writes IEND; close only closes the stream.
 */
package com.baidu.dumate.conversation.ui.export

import java.io.OutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater

class StreamingPngWriter(
    private val output: OutputStream,
    private val width: Int,
    val height: Int,
) {
    private val deflater = Deflater(Deflater.DEFAULT_COMPRESSION)
    private val crc = CRC32()
    private val outBuffer = ByteArray(8192)
    /**
     * One filter byte plus four bytes per pixel, e.g. width 100 gives 401 bytes; blankRow stays
     * all zero as a transparent black padding row.
     */
    private val scanline = ByteArray(width * 4 + 1)
    private val blankRow = ByteArray(width * 4 + 1)
    var currentRow: Int = 0
        private set
    private var finished = false

    init {
        require(width > 0) { "invalid width: $width" }
        require(height > 0) { "invalid height: $height" }
        output.write(PNG_SIGNATURE)
        val ihdr = ByteArray(13)
        writeInt(ihdr, 0, width)
        writeInt(ihdr, 4, height)
        ihdr[8] = 8.toByte()   // bit depth
        ihdr[9] = 6.toByte()   // RGBA
        ihdr[10] = 0.toByte()  // deflate
        ihdr[11] = 0.toByte()  // adaptive filter
        ihdr[12] = 0.toByte()  // no interlace
        writeChunk("IHDR", ihdr)
    }

    /**
     * Frees the deflater when finish will not run; setting finished makes later writeRow or finish
     * fail their check instead of using an ended deflater.
     */
    fun releaseDeflater() {
        if (!finished) {
            deflater.end()
            finished = true
        }
    }

    fun close() {
        runCatching { output.close() }
    }

    @Throws(java.io.IOException::class)
    fun finish() {
        check(!finished) { "StreamingPngWriter already finished" }
        // Pad rows that were never written with all-zero bytes
        while (currentRow < height) {
            // filter byte 0 + width*4 zeros = 1+width*4 bytes, reused across rows
            deflater.setInput(blankRow)
            drainCompressed()
            currentRow++
        }
        deflater.finish()
        flushCompressed()
        deflater.end()
        writeChunk("IEND", ByteArray(0))
        output.flush()
        finished = true
    }

    @Throws(java.io.IOException::class)
    private fun flushCompressed() {
        while (!deflater.finished()) {
            val n = deflater.deflate(outBuffer, 0, outBuffer.size)
            // n <= 0 stops the loop if deflate makes no progress before the stream end is written.
            if (n <= 0) break
            writeChunkWithLength("IDAT", outBuffer, n)
        }
    }

    @Throws(java.io.IOException::class)
    private fun drainCompressed() {
        // Runs until all input is consumed, so the next call can refill the same row buffer; a
        // pass may emit no bytes while zlib holds data back.
        while (!deflater.needsInput()) {
            val n = deflater.deflate(outBuffer, 0, outBuffer.size)
            if (n > 0) writeChunkWithLength("IDAT", outBuffer, n)
        }
    }

    @Throws(java.io.IOException::class)
    private fun writeChunk(type: String, data: ByteArray) {
        writeChunkWithLength(type, data, data.size)
    }

    @Throws(java.io.IOException::class)
    private fun writeChunkWithLength(type: String, data: ByteArray, length: Int) {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        val lengthAndType = ByteArray(8)
        writeInt(lengthAndType, 0, length)
        typeBytes.copyInto(lengthAndType, 4, 0, 4)
        output.write(lengthAndType)
        if (length > 0) output.write(data, 0, length)
        crc.reset()
        crc.update(typeBytes)
        crc.update(data, 0, length)
        val crcBytes = ByteArray(4)
        writeInt(crcBytes, 0, crc.value.toInt())
        output.write(crcBytes)
    }

    /**
     * Big-endian, e.g. 500 (0x000001F4) gives 00 00 01 F4.
     */
    private fun writeInt(buffer: ByteArray, offset: Int, value: Int) {
        buffer[offset] = (value ushr 24).toByte()
        buffer[offset + 1] = (value ushr 16).toByte()
        buffer[offset + 2] = (value ushr 8).toByte()
        buffer[offset + 3] = value.toByte()
    }
    /**
     * Write a single row of RGBA pixel bytes.
     * @param rgba width*4 bytes in RGBA order
     */
    @Throws(java.io.IOException::class)
    fun writeRow(rgba: ByteArray) {
        check(!finished) { "StreamingPngWriter already finished" }
        require(rgba.size == width * 4) { "row length ${rgba.size} != width*4 ${width * 4}" }
        check(currentRow < height) { "too many rows: $height rows already written" }

        // Build filtered scanline: filter byte 0 (None) + pixel data
        scanline[0] = 0
        System.arraycopy(rgba, 0, scanline, 1, rgba.size)
        deflater.setInput(scanline)
        drainCompressed()
        currentRow++
    }

    companion object {
        private val PNG_SIGNATURE = byteArrayOf(
            0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
        )
    }
}
