/*
 * Downloads a URL into a fresh random subdirectory of conversation_add in the cache dir and
 * returns its file Uri, or null on failure. Each call first prunes subdirectories older than a
 * day, and the body is streamed through copyWithSizeLimit, which caps it at 500 MiB.
 */
package com.baidu.dumate.util

import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

object ArtifactDownloader {

    private const val MAX_FILE_SIZE_BYTES = 500L * 1024L * 1024L
    private const val STALE_THRESHOLD_MS = 24L * 60L * 60L * 1000L

    fun downloadArtifact(cacheDir: File, urlString: String, fileName: String?): Uri? {
        deleteStaleArtifacts(cacheDir)

        val dir = File(cacheDir, "conversation_add/${UUID.randomUUID()}")
        dir.mkdirs()

        val safeName = sanitizeFileName(fileName)
        val target = File(dir, safeName)

        return runCatching {
            // Reject names that resolve outside the download directory
            require(target.canonicalPath.startsWith(dir.canonicalPath + File.separator))
            val conn = (URL(urlString).openConnection() as HttpURLConnection).apply {
                connectTimeout = 30_000
                readTimeout = 30_000
            }
            try {
                // A missing length reads as -1 and passes this check, so the cap is then enforced
                // only while copying.
                if (conn.responseCode !in 200..299 ||
                    conn.contentLengthLong > MAX_FILE_SIZE_BYTES
                ) return@runCatching null

                FileOutputStream(target).use { out ->
                    conn.inputStream.use { ins -> copyWithSizeLimit(ins, out) }
                }
                Uri.fromFile(target)
            } finally {
                conn.disconnect()
            }
        }.getOrNull().also { if (it == null) dir.deleteRecursively() }
    }

    fun sanitizeFileName(raw: String?): String {
        // Example: "a/../b.txt" gives "b.txt" and ".." gives "file", but "..." gives ".", which
        // resolves to the directory itself and fails the path check in downloadArtifact.
        val cleaned = (raw ?: "")
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .replace("..", "")
            .ifBlank { "file" }
        return cleaned
    }

    @Throws(IOException::class)
    fun copyWithSizeLimit(ins: InputStream, out: OutputStream) {
        val buffer = ByteArray(8192)
        var totalRead = 0L
        var read: Int

        while (ins.read(buffer).also { read = it } >= 0) {
            totalRead += read
            // The total is checked before writing, so at most 524,288,000 bytes reach the output.
            if (totalRead > MAX_FILE_SIZE_BYTES) {
                throw IOException("artifact exceeds $MAX_FILE_SIZE_BYTES bytes")
            }
            out.write(buffer, 0, read)
        }
        out.flush()
    }

    fun deleteStaleArtifacts(cacheDir: File) {
        runCatching {
            val cutoff = System.currentTimeMillis() - STALE_THRESHOLD_MS
            // A missing parent yields null and nothing is deleted; any error here is swallowed.
            cacheDir.resolve("conversation_add").listFiles()?.forEach { dir ->
                if (dir.lastModified() < cutoff) dir.deleteRecursively()
            }
        }
    }
}
