/*
 * Downloads a URL on its own background thread and stores the response body in shared storage,
 * then reports the outcome on the activity's UI thread through the success or error callback.
 * Image and video MIME types go to the media collections, and every other type goes to Downloads.
 * On Android 10 and above, every save goes through insertAndWrite: uniqueDisplayName picks a free
 * name, then a pending MediaStore row is inserted, filled and made visible, or deleted on failure.
 * Below Android 10, files are written straight into directories and handed to the media scanner.
 * The companion also saves local PNG and text files and offers a shared single daemon thread
 * executor for callers' file IO.
 */
package com.baidu.dumate.util

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * 资源下载与保存工具。
 *
 * 保存策略：
 *  - media（image/ · video/）：MediaStore Images · Video（Android 10+）/ 传统 Pictures · Movies（< Android 10）
 *  - 其它（pdf · zip · json · 任意二进制）：MediaStore Downloads（Android 10+）/ 传统 Downloads（< Android 10）
 *  - 文件名沿用 URL 末段原文件名（Content-Disposition 不参与）；
 *    Android 10+ 同名冲突时追加 `name (N).ext` 后缀
 */
class FileDownloader(private val activity: Activity) {

    /**
     * Errors are split by stage rather than by cause: anything up to a 2xx status is
     * DOWNLOAD_FAIL. Any exception thrown while saving is SAVE_FAIL, and that includes network
     * read errors during the body copy and a name rejected by fileInDir.
     */
    enum class ErrorKind {
        DOWNLOAD_FAIL,  // URL 无效 / 网络异常 / 非 2xx HTTP 响应
        SAVE_FAIL       // MediaStore / File 写入失败
    }

    /**
     * @param localPath Android 10+ 时是 content:// URI 字符串；Android < 10 时是文件绝对路径
     * @param fileName 显示用文件名（沿用 URL 末段原文件名）
     * @param isMedia true = image/ 或 video/（MediaStore Images / Video）；false = Downloads
     */
    data class Result(
        val localPath: String,
        val mimeType: String,
        val fileName: String,
        val isMedia: Boolean
    )

    /**
     * 下载指定 URL 到本地（走 MediaStore 或传统公共目录）。
     *
     * @param onSuccess 成功回调，带保存信息
     * @param onError 失败回调，带错误类型和描述信息
     * @param showProgress 是否显示"正在下载: 文件名"进度 Toast
     */
    fun download(
        urlString: String,
        onSuccess: (Result) -> Unit,
        onError: (ErrorKind, String) -> Unit,
        showProgress: Boolean = true
    ) {
        /**
         * A malformed URL is reported synchronously on the caller's thread before any thread
         * starts, unlike every later error, which is posted through runOnUiThread.
         */
        val url: URL = try {
            URL(urlString)
        } catch (e: Exception) {
            onError(ErrorKind.DOWNLOAD_FAIL, e.message ?: "invalid url")
            return
        }

        // 最后一个段就是文件名，如果为空则设置时间戳作为文件名；能解码时做 URL 解码。
        val fileName = run {
            val pathSegment = url.path.substringAfterLast('/')
            val rawName = pathSegment.ifEmpty { "download_${System.currentTimeMillis()}" }
            try {
                // Form decoding turns "%20" and "+" into spaces. A malformed escape such as "%zz"
                // throws IllegalArgumentException and the raw segment is kept. A decoded "%2F"
                // becomes "/", which the pre-Android 10 paths reject in fileInDir.
                URLDecoder.decode(rawName, "UTF-8")
            } catch (e: IllegalArgumentException) {
                rawName
            }
        }

        /**
         * The toast is shown before the request starts, so it appears even when the download later
         * fails.
         */
        if (showProgress) {
            ToastHelper.showShareToast(activity, "正在下载: $fileName")
        }

        // 后台线程执行网络 IO，随后在主线程回调结果。
        Thread {
            // A non-HTTP URL such as file: fails the HttpURLConnection cast here with
            // ClassCastException, and that is reported as DOWNLOAD_FAIL like connect or DNS
            // errors.
            val conn = try {
                (url.openConnection() as HttpURLConnection).apply {
                    // Both limits are 30 seconds, and readTimeout applies to each blocking read
                    // rather than to the whole transfer, so a slow but steady body can take
                    // longer.
                    connectTimeout = 30_000
                    readTimeout = 30_000
                    connect()
                }
            } catch (e: Exception) {
                activity.runOnUiThread {
                    onError(ErrorKind.DOWNLOAD_FAIL, e.message ?: "download failed")
                }
                return@Thread
            }

            // Reading responseCode can itself throw IOException. The connection is disconnected
            // here because the finally block further down is not reached on this path.
            val code = try {
                conn.responseCode
            } catch (e: Exception) {
                conn.disconnect()
                activity.runOnUiThread {
                    onError(ErrorKind.DOWNLOAD_FAIL, e.message ?: "download failed")
                }
                return@Thread
            }

            // Any status outside 200..299, for example 404, ends as "http 404" without the body
            // being read.
            if (code !in 200..299) {
                conn.disconnect()
                activity.runOnUiThread {
                    onError(ErrorKind.DOWNLOAD_FAIL, "http $code")
                }
                return@Thread
            }

            // 按文件扩展名取 MIME Type，取不到再用响应的 Content-Type。
            val ext = fileName.substringAfterLast('.', "").lowercase()
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                ?: conn.contentType?.substringBefore(';')?.trim()
                ?: "*/*"
            // This flag picks the save branch. For example, "application/pdf" goes to Downloads
            // and "video/mp4" goes to the video collection.
            val isMedia = mimeType.startsWith("image/") || mimeType.startsWith("video/")

            // 把输入流写到 MediaStore/File。
            val localPath: String = try {
                // The body is copied inside the save helpers, so the network stream is consumed
                // here and its failures surface as SAVE_FAIL.
                if (isMedia) {
                    saveMediaFile(conn, fileName, mimeType)
                } else {
                    saveDownloadFile(conn, fileName, mimeType)
                }
            } catch (e: Exception) {
                activity.runOnUiThread {
                    onError(ErrorKind.SAVE_FAIL, e.message ?: "save failed")
                }
                return@Thread
            } finally {
                // The finally block runs after both the successful save and the catch's early
                // return, so the connection is released on either outcome.
                conn.disconnect()
            }

            val result = Result(
                localPath = localPath,
                mimeType = mimeType,
                fileName = fileName,
                isMedia = isMedia
            )

            // onSuccess receives the same mimeType and isMedia that chose the storage location, so
            // callers can tell how to interpret localPath.
            activity.runOnUiThread {
                onSuccess(result)
            }
        }.start()
    }

    /**
     * 保存到 MediaStore Images / Video 集合 + Pictures / Movies 目录（Android 10+），
     * 或传统 Pictures / Movies 目录并通过 MediaScanner 入库（< Android 10）。
     *
     * 文件名直接沿用 `fileName`，Android 10+ 与目标目录已有同名时 [insertAndWrite] 会追加 `name (N).ext` 后缀。
     *
     * @return Android 10+ 是 content:// URI 字符串；Android < 10 是文件绝对路径
     */
    private fun saveMediaFile(conn: HttpURLConnection, fileName: String, mimeType: String): String {
        // The application context is used for MediaStore and the scanner instead of the activity
        // itself.
        val context = activity.applicationContext
        val collectionUri: Uri
        val relativePath: String
        // The caller only passes image/ or video/ types here, so anything not an image is treated
        // as video.
        val isImage = mimeType.startsWith("image/")

        // From Android 10 on, writes go through MediaStore with a relative path, and no direct
        // file access is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collectionUri = if (isImage) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            relativePath = if (isImage) {
                Environment.DIRECTORY_PICTURES
            } else {
                Environment.DIRECTORY_MOVIES
            }
            // The writer receives the MediaStore output stream, and use closes the network input
            // stream once the copy ends or fails.
            return insertAndWrite(context, collectionUri, fileName, mimeType, relativePath) {
                conn.inputStream.use { input -> input.copyTo(it) }
            }
        }

        // Android 9-：没有 Scoped Storage，直接写 Pictures / Movies 目录，靠 Media 扫描入库。
        @Suppress("DEPRECATION")
        val dir = if (isImage) {
            // On the pre-Android 10 path, the legacy public directory is created if missing by the
            // mkdirs in the apply block.
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        }.apply { mkdirs() }
        // fileInDir throws for names that would land outside the directory. No suffix is added on
        // this path, and outputStream truncates any existing file of the same name.
        val outFile = fileInDir(dir, fileName)
        outFile.outputStream().use { out ->
            conn.inputStream.use { input -> input.copyTo(out) }
        }
        // scanFile runs asynchronously with no callback, so the path is returned before the scan
        // finishes.
        MediaScannerConnection.scanFile(context, arrayOf(outFile.absolutePath), arrayOf(mimeType), null)
        return outFile.absolutePath
    }

    /**
     * 保存非 image/video 的文件到 Downloads（Android 10+ MediaStore Downloads / < Android 10 传统 Downloads）。
     *
     * 文件名直接沿用 `fileName`，Android 10+ 与目标目录已有同名时 [insertAndWrite] 会追加 `name (N).ext` 后缀。
     *
     * @return Android 10+ 是 content:// URI 字符串；Android < 10 是文件绝对路径
     */
    private fun saveDownloadFile(conn: HttpURLConnection, fileName: String, mimeType: String): String {
        // The application context is used for MediaStore and the scanner, as in saveMediaFile.
        val context = activity.applicationContext

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The Downloads collection accepts arbitrary MIME types, which is why all non-media
            // files go here.
            val collectionUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val relativePath = Environment.DIRECTORY_DOWNLOADS
            return insertAndWrite(context, collectionUri, fileName, mimeType, relativePath) {
                conn.inputStream.use { input -> input.copyTo(it) }
            }
        }

        // Android 9-：直接写 Downloads 目录并通过 MediaScanner 让系统文件管理器看到。
        @Suppress("DEPRECATION")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .apply { mkdirs() }
        // This is the same containment check as the media path: for example, "../x" or "a/b.txt"
        // raises IllegalArgumentException, which download reports as SAVE_FAIL.
        val outFile = fileInDir(dir, fileName)
        outFile.outputStream().use { out ->
            conn.inputStream.use { input -> input.copyTo(out) }
        }
        // The scan makes the file visible to other apps through the media database, and it is
        // asynchronous here too.
        MediaScannerConnection.scanFile(context, arrayOf(outFile.absolutePath), arrayOf(mimeType), null)
        return outFile.absolutePath
    }

    /** 在 [dir] 下构造名为 [name] 的文件，要求其直接位于 [dir] 内。 */
    private fun fileInDir(dir: File, name: String): File {
        // The canonical forms resolve "..", "." and symlinks. For example, dir "/sdcard/Download"
        // with name "../x" gives the parent "/sdcard", which does not match and so throws.
        val file = File(dir, name)
        if (file.canonicalFile.parentFile != dir.canonicalFile) {
            throw IllegalArgumentException("invalid file name: $name")
        }
        return file
    }

    /**
     * 文件保存能力（不发起 HTTP 请求）：
     *  - Android 10+（API 29+）：写入 MediaStore（图片 → Images + Pictures/，其它 → Downloads + Download/），
     *    同名冲突时按 ` (N)` 后缀生成不重复的 DISPLAY_NAME
     *  - Android 9-：已授予 WRITE_EXTERNAL_STORAGE 时写公共目录并通过 [MediaScannerConnection] 扫描入库，
     *    否则降级到 App 专属目录；同名冲突时在原名后追加 ` (N)` 后缀（首个冲突 N=1，依此递增）
     */
    companion object {
        /**
         * 后台执行文件 IO 任务的共享 Executor：单线程串行，线程是 daemon，命名 "html-file-io"。
         */
        private val IO_EXECUTOR: Executor = Executors.newSingleThreadExecutor { r ->
            Thread(r, "html-file-io").apply { isDaemon = true }
        }

        /**
         * 获取共享的单线程文件 IO Executor。
         */
        fun getExecutor(): Executor = IO_EXECUTOR

        /**
         * 保存 PNG 文件，同名冲突追加 ` (N)`。
         * 返回保存位置（Android 10+ 是 content:// URI，< 10 是文件绝对路径），失败时抛出异常。
         */
        fun savePngFile(context: Context, pngFile: File, fileName: String): String {
            // The source pngFile is only read and is left in place, and the copy always gets the
            // name fileName or a suffixed variant of it.
            val appCtx = context.applicationContext
            // Below Android 10, the target is chosen by the permission check, because without the
            // write permission the public Pictures directory cannot be written.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Android 9-：已授予 WRITE_EXTERNAL_STORAGE 时用公共 Pictures/ + MediaScannerConnection 入库；
                // 否则降级到专属目录，不请求权限。
                val parent = if (hasStoragePermission(appCtx)) {
                    // Despite its name, parent holds the target file itself, not its directory.
                    // The external storage root is used only if the public Pictures lookup yields
                    // null.
                    @Suppress("DEPRECATION")
                    val publicPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        ?: Environment.getExternalStorageDirectory()
                    // uniqueFile has already checked for existence, and mkdirs then creates the
                    // missing Pictures directory before writing.
                    uniqueFile(publicPictures, fileName).apply { parentFile?.mkdirs() }
                } else {
                    // getExternalFilesDir returns null when external storage is unavailable, and
                    // then internal filesDir is used.
                    val appPictures = appCtx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        ?: appCtx.filesDir
                    uniqueFile(appPictures, fileName).apply { parentFile?.mkdirs() }
                }
                parent.outputStream().use { output ->
                    pngFile.inputStream().use { input -> input.copyTo(output) }
                }
                // The scan is requested even for app-specific files, with the fixed type
                // image/png.
                MediaScannerConnection.scanFile(
                    appCtx,
                    arrayOf(parent.absolutePath),
                    arrayOf("image/png"),
                    null
                )
                return parent.absolutePath
            }
            // Android 10+：MediaStore 写入不需要权限
            val collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val relativePath = Environment.DIRECTORY_PICTURES
            // PNG bytes are streamed from the local file into the pending MediaStore row, and
            // renaming on conflict happens inside insertAndWrite.
            return insertAndWrite(appCtx, collectionUri, fileName, "image/png", relativePath) {
                pngFile.inputStream().use { input ->
                    input.copyTo(it)
                }
            }
        }

        /**
         * 保存文本文件（UTF-8），同名冲突追加 ` (N)`。
         * 返回保存位置（Android 10+ 是 content:// URI，< 10 是文件绝对路径），失败时抛出异常。
         */
        fun saveTextFile(
            context: Context,
            fileName: String,
            content: String,
            mimeType: String = "text/html"
        ): String {
            // The application context is used for the permission check, storage and the scanner.
            val appCtx = context.applicationContext
            // The text is encoded once before the version branch, so both paths write identical
            // UTF-8 bytes.
            val bytes = content.toByteArray(Charsets.UTF_8)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Android 9-：已授予 WRITE_EXTERNAL_STORAGE 时用公共 Downloads/ + MediaScannerConnection 入库；
                // 否则降级到专属目录，不请求权限。
                val parent = if (hasStoragePermission(appCtx)) {
                    @Suppress("DEPRECATION")
                    val publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        ?: Environment.getExternalStorageDirectory()
                    uniqueFile(publicDownloads, fileName).apply { parentFile?.mkdirs() }
                } else {
                    val appDownloads = appCtx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        ?: appCtx.filesDir
                    uniqueFile(appDownloads, fileName).apply { parentFile?.mkdirs() }
                }
                // use closes the stream even if write fails. The exception then propagates to the
                // caller, because nothing here catches it.
                parent.outputStream().use { it.write(bytes) }
                MediaScannerConnection.scanFile(
                    appCtx,
                    arrayOf(parent.absolutePath),
                    arrayOf(mimeType),
                    null
                )
                return parent.absolutePath
            }
            // Android 10+：MediaStore 写入不需要权限
            val collectionUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val relativePath = Environment.DIRECTORY_DOWNLOADS
            // The writer just writes the prepared byte array. An empty content produces an empty,
            // but still published, file.
            return insertAndWrite(appCtx, collectionUri, fileName, mimeType, relativePath) {
                it.write(bytes)
            }
        }

        /** 判断是否已授予 [Manifest.permission.WRITE_EXTERNAL_STORAGE]（仅 Android 9- 路径使用）。 */
        private fun hasStoragePermission(context: Context): Boolean {
            // This is only consulted on the pre-Android 10 branches.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        }

        /**
         * 把 [name] 拆成 `(base, ext)`：以点开头的名字（如 `.log`）不切。
         * 供 [uniqueFile] / [uniqueDisplayName] 共用。
         */
        private fun splitExtension(name: String): Pair<String, String> {
            // Only the last dot splits: "archive.tar.gz" gives ("archive.tar", ".gz"), ".log"
            // gives (".log", ""), and "readme" gives ("readme", "").
            val dot = name.lastIndexOf('.')
            return if (dot > 0) name.substring(0, dot) to name.substring(dot) else name to ""
        }

        /**
         * 拼冲突后名：`base (N)ext`。
         * 例：[base] = "sample"，[ext] = ".osy"，[n] = 1 → "sample (1).osy"。
         * 供 [uniqueFile] 和 [uniqueDisplayName] 共用。
         */
        private fun buildIndexedName(base: String, ext: String, n: Int): String =
            "$base ($n)$ext"

        /** 构造不冲突的 File：先试原名，冲突则在主名后追加 ` (N)` 后缀直到找到空位。 */
        private fun uniqueFile(parent: File, name: String): File {
            // For example, if "a.png" and "a (1).png" both exist, the loop tries "a (1).png" and
            // then returns "a (2).png". Numbering always restarts at 1 rather than continuing from
            // the highest existing suffix.
            val (base, ext) = splitExtension(name)
            var candidate = File(parent, name)
            var n = 1
            while (candidate.exists()) {
                candidate = File(parent, buildIndexedName(base, ext, n))
                n++
            }
            return candidate
        }

        /**
         * MediaStore 写入共用模板（Android 10+）：
         * 1. 用 [uniqueDisplayName] 先算出不冲突的 DISPLAY_NAME
         * 2. 声明属性（`IS_PENDING = 1` 让系统在写入完成前不对外可见）
         * 3. 回调 [writer] 写入字节
         * 4. 写入成功 → 翻回 `IS_PENDING = 0` 让文件真正可见；失败 → 删除残留条目
         *
         * `IS_PENDING = 1 → 0` 两步避免外部 App 在文件没写完时扫到半截数据。
         *
         * @return 文件的 content:// URI 字符串
         */
        private fun insertAndWrite(
            context: Context,
            collectionUri: Uri,
            fileName: String,
            mimeType: String,
            relativePath: String,
            writer: (java.io.OutputStream) -> Unit
        ): String {
            val resolver = context.contentResolver
            // The free name is decided before the insert from a separate query, so the row is
            // created directly under its final DISPLAY_NAME.
            val uniqueName = uniqueDisplayName(context, collectionUri, relativePath, fileName)
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, uniqueName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            }
            // If insert returns null, nothing exists yet, so the exception is thrown outside the
            // try block with no rollback needed.
            val uri = resolver.insert(collectionUri, values)
                ?: throw IllegalStateException("MediaStore insert failed")
            try {
                // use closes the stream before the pending flag is cleared, so every byte is
                // written before the entry becomes visible. A null stream throws and is rolled
                // back by the catch block.
                resolver.openOutputStream(uri)?.use(writer)
                    ?: throw IllegalStateException("openOutputStream failed")
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                // Exactly one row must be updated. Otherwise the entry is deleted and the thrown
                // exception also reaches the outer catch, which tries the delete once more and
                // ignores any error.
                val updated = resolver.update(uri, values, null, null)
                if (updated != 1) {
                    try {
                        resolver.delete(uri, null, null)
                    } catch (ignored: Throwable) {
                    }
                    throw IllegalStateException("MediaStore update failed (rows=$updated)")
                }
                return uri.toString()
            } catch (e: Exception) {
                // 回滚：删除残留条目；吞掉回滚自身的异常，避免遮盖真正的写入失败原因
                try {
                    resolver.delete(uri, null, null)
                } catch (ignored: Throwable) {
                }
                // The original exception is rethrown, for example an IOException from a network
                // read inside writer, so the caller sees the real cause.
                throw e
            }
        }

        /**
         * 同名文件冲突时生成不重复的 DISPLAY_NAME（Android 10+）。
         *
         * 查询同一 collection 下相同 RELATIVE_PATH 的已有文件名，原名未冲突则直接返回，
         * 否则返回首个未冲突的 `name (N).ext`（`N` 从 1 开始递增）。
         *
         * 查询异常时返回原名。
         */
        private fun uniqueDisplayName(
            context: Context,
            collectionUri: Uri,
            relativePath: String,
            requestedName: String
        ): String {
            // base and ext are only needed when the requested name is already taken.
            val (base, ext) = splitExtension(requestedName)

            // 收集该 RELATIVE_PATH 下已有文件名的集合，再从 N=1 顺号查找不冲突的 `name (N).ext`
            val existingNames: Set<String> = try {
                val projection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
                // Both spellings are matched, for example "Download/" and "Download", so rows
                // stored with or without the trailing slash are found.
                val selection = "${MediaStore.MediaColumns.RELATIVE_PATH} = ? OR ${MediaStore.MediaColumns.RELATIVE_PATH} = ?"
                val args = arrayOf("$relativePath/", relativePath)
                // A null cursor yields an empty set, which means the requested name is used
                // unchanged.
                context.contentResolver.query(collectionUri, projection, selection, args, null)?.use {
                    val set = mutableSetOf<String>()
                    while (it.moveToNext()) {
                        it.getString(0)?.let(set::add)
                    }
                    set
                } ?: emptySet()
            } catch (e: Throwable) {
                // Any failure of the query gives up on renaming and returns the requested name as
                // it is.
                return requestedName
            }

            if (requestedName !in existingNames) return requestedName

            // The search stops at the first free index: for existing {"a.pdf", "a (1).pdf"}, it
            // returns "a (2).pdf". The loop ends because the set of names is finite.
            var n = 1
            while (true) {
                val candidate = buildIndexedName(base, ext, n)
                if (candidate !in existingNames) return candidate
                n++
            }
        }
    }
}
