/*
 * Packs three log files with fixed names into a gzip-compressed tar file at a new destination
 * path. archiveFiles first validates its inputs on the IO dispatcher. It then writes each file as
 * a ustar header from buildHeader, followed by the file's bytes and zero padding, through
 * GZIPOutputStream into LimitedOutputStream. LimitedOutputStream caps the compressed byte count
 * and checks for cancellation on every write. The coroutine context is captured once and shared by
 * the copy loop and the limited stream. Any failure after the destination is created deletes it
 * before the error is rethrown.
 */
package com.baidu.dumate.diagnostics

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class LogArchiver {

    // Builds a ustar header block for a regular file entry.
    private fun buildHeader(name: String, size: Long): ByteArray {
        val header = ByteArray(BLOCK)
        fun writeText(offset: Int, value: String) {
            value.toByteArray(Charsets.US_ASCII).copyInto(header, offset)
        }
        fun writeOctal(offset: Int, width: Int, value: Long) {
            val text = value.toString(8)
            // The field's last byte stays NUL, so at most width minus one digits fit; for example,
            // width 12 allows 11 octal digits.
            if (text.length >= width) throw IOException("archive_header_overflow")
            writeText(offset, text.padStart(width - 1, '0'))
        }

        writeText(0, name)
        writeOctal(100, 8, 384)
        writeOctal(108, 8, 0)
        writeOctal(116, 8, 0)
        writeOctal(124, 12, size)
        writeOctal(136, 12, 0)
        // The checksum field counts as spaces while the checksum is computed.
        for (offset in 148 until 156) header[offset] = ' '.code.toByte()
        header[156] = '0'.code.toByte()
        writeText(257, "ustar")
        writeText(263, "00")
        // Bytes are masked to 0..255 because Kotlin Byte is signed.
        val sum = header.sumOf { it.toInt() and 0xff }
        // The checksum is stored as six zero-padded octal digits, followed by a NUL and a space in
        // the field's last two bytes.
        writeText(148, sum.toString(8).padStart(6, '0'))
        header[154] = 0
        header[155] = ' '.code.toByte()
        return header
    }

    // Writes the log files as a gzip-compressed tar archive; a partially written archive is removed on failure.
    suspend fun archiveFiles(files: List<File>, destination: File, maxBytes: Long = 100_000_000L) {
        var created = false
        try {
            withContext(Dispatchers.IO) {
                require(maxBytes in 1L..100_000_000L)
                // The list must hold exactly the names in logFileNames, with no duplicates or
                // extras, in any order.
                require(files.size == logFileNames.size && files.map { it.name }.toSet() == logFileNames.toSet())
                val context = currentCoroutineContext()
                context.ensureActive()
                // This reorders the inputs so that archive entries always follow the logFileNames
                // order.
                val ordered = logFileNames.map { name -> files.single { it.name == name } }
                require(ordered.all {
                    // Matching canonical and absolute paths rejects symlinked or dot-segment
                    // paths; each input is capped at 50,000,000 bytes.
                    it.isFile && it.canonicalFile == it.absoluteFile && it.length() <= 50_000_000L
                }) { "invalid_archive_input" }
                require(destination.absoluteFile == destination.canonicalFile) { "invalid_archive_destination" }
                // This keeps the archive from being written over one of its own inputs.
                require(ordered.none { it.canonicalFile == destination.canonicalFile })
                // An existing path is never overwritten, and created stays false, so the catch
                // block leaves that file alone.
                if (!destination.createNewFile()) throw IOException("archive_exists")
                created = true
                FileOutputStream(destination).use { output ->
                    LimitedOutputStream(output, maxBytes, context).use { limited ->
                        GZIPOutputStream(limited, 32 * 1024).use { gzip ->
                            val buffer = ByteArray(32 * 1024)
                            val padding = ByteArray(BLOCK)
                            ordered.forEach { file ->
                                context.ensureActive()
                                // The size is read once, and the header and copy loop both use it;
                                // an early EOF or extra trailing bytes means the file changed
                                // meanwhile.
                                val size = file.length()
                                // The tar size field holds at most 11 octal digits.
                                if (size !in 0L..8_589_934_591L) throw IOException("archive_entry_too_large")
                                gzip.write(buildHeader(file.name, size))
                                file.inputStream().use { input ->
                                    var remaining = size
                                    while (remaining > 0) {
                                        context.ensureActive()
                                        val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                                        if (read < 0) throw IOException("archive_input_changed")
                                        gzip.write(buffer, 0, read)
                                        remaining -= read
                                    }
                                    if (input.read() != -1) throw IOException("archive_input_changed")
                                }
                                // Example: a size of 1300 gives a tail of 1300 % 512 = 276, so 236
                                // zero bytes pad the entry to 1536.
                                val tail = (size % BLOCK).toInt()
                                if (tail != 0) gzip.write(padding, 0, BLOCK - tail)
                            }
                            // End-of-archive marker: two zero blocks.
                            gzip.write(ByteArray(BLOCK * 2))
                            context.ensureActive()
                        }
                        context.ensureActive()
                    }
                }
                // This check sees the final file length only after every stream has been closed
                // and flushed.
                if (destination.length() > maxBytes) throw IOException("archive_too_large")
            }
        } catch (error: Throwable) {
            // NonCancellable lets the delete run even when the failure is itself a cancellation.
            if (created) withContext(NonCancellable + Dispatchers.IO) { destination.delete() }
            throw error
        }
    }

    // Caps the number of bytes written and stops writing once the coroutine is cancelled.
    private class LimitedOutputStream(
        private val delegate: OutputStream,
        private val limit: Long,
        private val context: CoroutineContext,
    ) : OutputStream() {
        /**
         * This counts bytes passed to the delegate and is checked before each write.
         */
        private var bytesWritten = 0L
        override fun write(value: Int) {
            checkLimit(1)
            delegate.write(value)
            bytesWritten += 1
        }

        override fun write(bytes: ByteArray, offset: Int, length: Int) {
            checkLimit(length)
            delegate.write(bytes, offset, length)
            bytesWritten += length.toLong()
        }

        override fun flush() = delegate.flush()

        override fun close() = delegate.close()

        private fun checkLimit(delta: Int) {
            context.ensureActive()
            // Example: with a limit of 100 and 90 bytes already written, a 20-byte write throws
            // before anything reaches the delegate.
            if (delta > limit - bytesWritten) throw IOException("archive_too_large")
        }
    }

    companion object {
        /**
         * The order of this list sets the entry order inside the archive.
         */
        private val logFileNames = listOf("event.log", "ws.log", "main.log")
        private const val BLOCK = 512
    }
}
