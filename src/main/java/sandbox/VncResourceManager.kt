/*
 * Keeps the bundled noVNC web client unpacked under filesDir/vnc-preview. ensureResources runs
 * under a lock and re-extracts when the stored version differs from resourceVersion or either
 * marker file is missing. Extraction wipes the directory, unzips the asset archive and copies the
 * entry page, and only then stores the version. On any failure it removes the directory and
 * returns false, so the next call retries.
 */
package sandbox

import android.content.Context
import com.baidu.tzeditor.base.utils.AppLogger
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

object VncResourceManager {

    private const val assetZip = "vnc-preview/novnc.zip"
    private const val assetDirName = "vnc-preview"
    private const val prefsName = "dumate_vnc_resource"
    private const val keyVersion = "vnc_resource_version"

    /**
     * 资源版本号，版本不匹配时 [ensureResources] 会重新解压。
     */
    private const val resourceVersion = "1.7.0"

    private val lock = Any()

    /**
     * Returns true when nothing needs doing, otherwise the result of extractNoVnc. The lock stops
     * two callers in this process from extracting into the same directory at once.
     */
    fun ensureResources(context: Context) = synchronized(lock) {
            val appContext = context.applicationContext
            if (this.isVersionCurrent(appContext).not() || this.isExtracted(appContext).not()) {
                this.extractNoVnc(appContext)
            } else {
                true
            }
        }

    fun getResourceDir(context: Context): File {
        return File(context.applicationContext.filesDir, assetDirName)
    }

    private fun isExtracted(context: Context): Boolean {
        val dir = getResourceDir(context)
        // Two marker files stand for a complete extraction: the entry page, which is copied last,
        // and a core script from the archive.
        return File(dir, "novnc_index.html").exists() &&
            File(dir, "novnc/core/rfb.js").exists()
    }

    private fun isVersionCurrent(context: Context): Boolean {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .getString(keyVersion, null) == resourceVersion
    }

    private fun extractNoVnc(context: Context): Boolean {
        val dir = getResourceDir(context)
        return try {
            // Deleting first ensures no files from an older extraction remain alongside the new
            // ones.
            if (dir.exists()) dir.deleteRecursively()
            dir.mkdirs()
            this.unzipNoVnc(context, dir)
            this.copyNoVncIndex(context, dir)
            // The version is written only after both copy steps succeed, so a partial extraction
            // is never taken as current.
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit()
                .putString(keyVersion, resourceVersion)
                .apply()
            true
        } catch (e: Exception) {
            AppLogger.logError("VncResourceManager", "extract noVNC failed: ${e.message}")
            // runCatching keeps a cleanup error from replacing the false result.
            runCatching { dir.deleteRecursively() }
            false
        }
    }

    private fun unzipNoVnc(context: Context, targetDir: File) {
        val canonicalTarget = targetDir.canonicalPath
        context.assets.open(assetZip).use { input ->
            ZipInputStream(input.buffered()).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    val outFile = File(targetDir, entry.name)
                    val canonicalOut = outFile.canonicalPath
                    // Canonical paths resolve ".." and symbolic links. Any entry that lands
                    // outside targetDir aborts the whole extraction through the catch in
                    // extractNoVnc. Appending the separator stops a sibling such as "vnc-preview2"
                    // from passing the prefix test.
                    if (!canonicalOut.startsWith(canonicalTarget + File.separator) &&
                        canonicalOut != canonicalTarget
                    ) {
                        throw SecurityException("zip entry escapes target dir: ${entry.name}")
                    }
                    if (entry.isDirectory) {
                        outFile.mkdirs()
                    } else {
                        outFile.parentFile?.mkdirs()
                        // copyTo reads only the current entry's bytes from the zip stream.
                        FileOutputStream(outFile).use { fos -> zis.copyTo(fos) }
                    }
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
            }
        }
    }

    /** noVNC 入口页复制到 novnc_index.html */
    private fun copyNoVncIndex(context: Context, outputDir: File) {
        val indexDst = File(outputDir, "novnc_index.html")
        context.assets.open("vnc-preview/novnc_index.html").use { input ->
            FileOutputStream(indexDst).use { output -> input.copyTo(output) }
        }
    }
}
