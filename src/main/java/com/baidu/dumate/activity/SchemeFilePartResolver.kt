/*
 * Turns http(s) file parts into uploaded file ids. resolveAll runs on the IO dispatcher and maps
 * each part through resolvePart, which passes other schemes through unchanged and sends web URLs
 * to resolveHttp. resolveHttp downloads into a uniquely named cache file, uploads it through
 * BosUploader, then trades the resulting bos path for an id via FileUploadRequest, deleting the
 * temp file afterwards. Any failure yields null, which mapNotNull drops, so the output keeps input
 * order but may be shorter.
 */
package com.baidu.dumate.activity

import android.content.Context
import android.net.Uri
import com.baidu.dumate.bos.BosUploader
import com.baidu.dumate.request.FileUploadRequest
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.widget.FileNameFormatter
import com.baidu.tzeditor.base.utils.AppLogger
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

/**
 * 把 [SessionPromptAsyncRequest.FilePart] 里的 `http(s)://` 附件预下载到本地缓存，
 * 上传到 BOS 后再用 [FileUploadRequest] 换成 `file://<id>` 形式。
 *
 * 对网络图拉取 / 上传失败做降级：失败的 part 直接丢弃。
 *
 * 非 http(s) 的 part（例如 `content://` 或 `file://`）原样透传。
 */
internal class SchemeFilePartResolver(
    context: Context,
    private val getSessionId: () -> String?
) {

    /**
     * The application context supplies cacheDir for temp files and contentResolver for
     * BosUploader.
     */
    private val appContext = context.applicationContext

    /**
     * Built on first access, so a batch with no http(s) parts never creates the client.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * 把一批 FilePart 逐个解析成可直接提交给后端的形式。返回的列表数量可能比输入少——
     * 失败项被剔除；非 http 的 part 原样保留。
     */
    suspend fun resolveAll(
        parts: List<SessionPromptAsyncRequest.FilePart>
    ): List<SessionPromptAsyncRequest.FilePart> = withContext(Dispatchers.IO) {
        // Returning early skips the getSessionId lookup when there is nothing to resolve.
        if (parts.isEmpty()) return@withContext emptyList()
        // A null session id becomes an empty string, and every part in the batch shares this one
        // value.
        val sid = getSessionId().orEmpty()
        parts.mapNotNull { part ->
            resolvePart(part, sid)
        }
    }

    private suspend fun resolvePart(
        part: SessionPromptAsyncRequest.FilePart,
        sessionId: String
    ): SessionPromptAsyncRequest.FilePart? {
        val lower = part.url.lowercase()
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            // 非 http(s) 的 part 直接原样透传
            return part
        }
        return resolveHttp(part, sessionId)
    }

    private suspend fun resolveHttp(
        part: SessionPromptAsyncRequest.FilePart,
        sessionId: String
    ): SessionPromptAsyncRequest.FilePart? {
        // A URL that passed the prefix check but is malformed parses to null and the part is
        // dropped.
        val httpUrl = part.url.toHttpUrlOrNull()
        if (httpUrl == null) {
            AppLogger.info("SchemeFilePartResolver", "resolveHttp: invalid url ${part.url}")
            return null
        }

        val fileName = resolveFileName(part, httpUrl)
        // An explicit media type wins; otherwise it is guessed from the resolved file name.
        val mediaType =
            part.mediaType ?: FileNameFormatter.guessMimeType(fileName)

        // Example: "scan.tar.gz" gives "gz", while "README" has no dot, gives "", and falls back
        // to "bin"; the same extension is reused for the BOS object key.
        val extension = fileName.substringAfterLast('.', "").ifBlank { "bin" }
        val tempFile = File(
            appContext.cacheDir,
            "scheme_upload_${UUID.randomUUID()}.$extension"
        )

        return try {
            // 1) 下载到本地缓存
            downloadTo(httpUrl, tempFile)
            // A zero-length download is treated as a failure rather than uploaded.
            if (tempFile.length() <= 0L) {
                AppLogger.info("SchemeFilePartResolver", "resolveHttp: downloaded empty file url=${part.url}")
                return null
            }

            // 2) 上传后拿回文件 id
            val fid = uploadFile(tempFile, extension, sessionId)
            if (fid == null) {
                AppLogger.info("SchemeFilePartResolver", "resolveHttp: FileUploadRequest returned null for ${part.url}")
                return null
            }

            // 3) 换成 file:// 形式
            SessionPromptAsyncRequest.FilePart(
                url = "file://$fid",
                filename = fileName,
                mediaType = mediaType,
                questions = part.questions
            )
        } catch (e: CancellationException) {
            // Cancellation must be rethrown before the Throwable catch below, otherwise a
            // cancelled coroutine would be logged as a failed part and keep running.
            throw e
        } catch (t: Throwable) {
            AppLogger.info("SchemeFilePartResolver", "resolveHttp failed: ${t.message} url=${part.url}")
            null
        } finally {
            // Runs on every exit, including the early returns and cancellation; runCatching keeps
            // a failed delete from replacing the result.
            runCatching { if (tempFile.exists()) tempFile.delete() }
        }
    }

    private fun downloadTo(url: HttpUrl, target: File) {
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        // execute() blocks the thread, which is why callers reach this only through resolveAll's
        // IO dispatcher; use closes the response on every path.
        httpClient.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) {
                // Non-2xx responses throw, and resolveHttp turns that into a dropped part.
                throw IOException("HTTP ${resp.code} for $url")
            }
            val body = resp.body ?: throw IOException("Empty body for $url")
            body.source().use { src ->
                target.sink().buffer().use { sink ->
                    sink.writeAll(src)
                }
            }
        }
    }

    private suspend fun uploadFile(
        file: File,
        extension: String,
        sessionId: String
    ): String? {
        val uri = Uri.fromFile(file)
        val uploader = BosUploader(appContext.contentResolver)
        // A fresh random key per upload, e.g. "<uuid>.jpg", so repeated uploads of the same URL
        // never share an object name.
        val objectKey = UUID.randomUUID().toString() + "." + extension
        val result = uploader.uploadFile(uri, objectKey, null) { /* 进度忽略 */ }
        // FileUploadRequest 的 file 字段使用 bos:/bucket/objectKey 格式
        val bosFile = "bos:/${result.bucket}/${result.objectKey}"
        // A null id here makes resolveHttp drop the part.
        return FileUploadRequest().uploadFile(bosFile, sessionId)
    }

    private fun resolveFileName(
        part: SessionPromptAsyncRequest.FilePart,
        url: HttpUrl
    ): String {
        val explicit = part.filename
        // A non-blank filename on the part always beats anything derived from the URL.
        if (!explicit.isNullOrBlank()) return explicit
        val segment = url.pathSegments.lastOrNull().orEmpty()
        // The last path segment is already percent-decoded by HttpUrl and is used as is. A URL
        // ending in "/" leaves a blank name, so "attachment.bin" is used.
        return segment
            .ifBlank { "attachment.bin" }
    }

    companion object
}
