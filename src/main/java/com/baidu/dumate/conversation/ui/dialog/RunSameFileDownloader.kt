/*
 * Downloads a MediaFileInfo URL into a given directory on a background thread. It hands the saved
 * file's absolute path, or the failure, to the callback on the main thread. Before each download
 * it prunes entries older than a day from the target directory's parent, but only when that parent
 * is named runsame. That matches the per-session UUID directories getRunSameDir creates. The file
 * name comes from the metadata, else the URL path, else a timestamp, and is rejected if it
 * resolves outside the target directory.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.baidu.dumate.request.MediaFileInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class RunSameFileDownloader {

    fun download(
        file: MediaFileInfo,
        dir: File,
        onResult: (Result<String>) -> Unit,
    ) {
        // Each call starts its own thread, with no pooling or queueing.
        Thread { downloadFile(dir, file, onResult) }.start()
    }

    private fun downloadFile(
        dir: File,
        file: MediaFileInfo,
        callback: (Result<String>) -> Unit
    ) {
        // Clean up stale files from previous sessions
        deleteStaleFiles(dir.parentFile)

        // Any exception, whether a non-2xx status, a rejected name or an I/O error, ends as a
        // failed Result instead of escaping the thread.
        val result = runCatching {
            val url = URL(file.url)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 30_000
            connection.readTimeout = 30_000
            connection.connect()
            try {
                if (connection.responseCode !in 200..299) {
                    throw IOException("http ${connection.responseCode}")
                }
                // With an empty filename and URL path /a/b/report.pdf the name is report.pdf; a
                // path ending in a slash gives file_ plus the current milliseconds.
                val name = file.filename.ifEmpty {
                    url.path.substringAfterLast('/').substringBefore('?')
                        .ifEmpty { "file_${System.currentTimeMillis()}" }
                }
                val outputFile = File(dir, name)
                // The canonical-path check rejects names such as ../x that would resolve outside
                // dir.
                if (!isInsideDir(dir, outputFile)) {
                    throw IOException("invalid file name: $name")
                }
                connection.inputStream.use { input ->
                    FileOutputStream(outputFile).use { output -> input.copyTo(output) }
                }
                outputFile.absolutePath
            } finally {
                connection.disconnect()
            }
        }
        // The result is posted to the main looper, so the callback runs on the UI thread whether
        // it succeeded or failed.
        Handler(Looper.getMainLooper()).post { callback(result) }
    }

    private fun isInsideDir(dir: File, target: File): Boolean {
        val basePath = dir.canonicalFile.path
        val targetPath = target.canonicalFile.path
        // The trailing separator stops a sibling such as runsame/abc2 from matching base
        // runsame/abc, and a target equal to dir itself also fails.
        return targetPath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }

    /**
     * Delete cached files older than 1 day from the runsame cache directory.
     */
    fun deleteStaleFiles(runsameDir: File?) {
        if (runsameDir == null || runsameDir.name != "runsame") return
        runCatching {
            // 24*60*60*1000 is 86,400,000 ms, which fits in an Int.
            val oneDayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000
            runsameDir.listFiles()?.forEach { file ->
                if (file.lastModified() < oneDayAgo) {
                    // deleteRecursively removes a whole stale session directory with its
                    // downloaded files.
                    file.deleteRecursively()
                }
            }
        }
    }

    companion object {
        /**
         * Create a unique cache subdirectory under the runsame cache directory.
         * Entries older than 1 day are removed by deleteStaleFiles.
         */
        fun getRunSameDir(context: Context): File {
            val baseDir = File(context.cacheDir, "runsame")
            val sessionDir = File(baseDir, UUID.randomUUID().toString())
            // A fresh random UUID per call gives each session its own directory, so equal file
            // names from different sessions do not overwrite each other.
            if (!sessionDir.exists()) sessionDir.mkdirs()
            return sessionDir
        }
    }
}
