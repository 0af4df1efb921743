/*
 * Uploads local content (a content or file URI, or an in-memory byte array) to Baidu Object
 * Storage, and creates presigned download URLs. Every entry point first calls loadSession, which
 * fetches temporary credentials from UserCredentialRequest and caches one BosClient per login
 * identity until five minutes before expiry. uploadFile measures the content, then sends it either
 * as one PutObjectRequest or, above 5 GiB, as a sequence of multipart parts read from a single
 * stream. An optional UploadTask is shared between the uploading coroutine and whichever thread
 * cancels. Progress callbacks check it and throw to stop a transfer, and failures not caused by
 * cancellation go to ErrorReporter.
 */
package com.baidu.dumate.bos

import android.content.ContentResolver
import android.net.Uri
import app.report.ErrorReporter
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.request.UserCredentialRequest
import com.baidubce.auth.DefaultBceSessionCredentials
import com.baidubce.model.AbstractBceRequest
import com.baidubce.services.bos.BosClient
import com.baidubce.services.bos.BosClientConfiguration
import com.baidubce.services.bos.model.BosProgressCallback
import com.baidubce.services.bos.model.CompleteMultipartUploadRequest
import com.baidubce.services.bos.model.InitiateMultipartUploadRequest
import com.baidubce.services.bos.model.ObjectMetadata
import com.baidubce.services.bos.model.PartETag
import com.baidubce.services.bos.model.PutObjectRequest
import com.baidubce.services.bos.model.UploadPartRequest
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class BosUploader(private val contentResolver: ContentResolver) {
    /**
     * The singleton is built lazily on first access, so DuMateApplication.get() must already
     * return the running application by then.
     */
    companion object {
        private val instanceLazy = lazy {
            BosUploader(DuMateApplication.get().contentResolver)
        }

        val instance: BosUploader
            get() = instanceLazy.value

        /**
         * Returns null for a blank key and for any failure in loading the session or signing, but
         * rethrows cancellation so a cancelled caller is not turned into a null result. The URL is
         * signed with the cached session's credentials and stays valid for 3600 seconds.
         */
        suspend fun presignUrl(objectKey: String): String? {
            if (objectKey.isBlank()) {
                return null
            }
            return runCatching {
                val session = instance.loadSession()
                val expirationInSeconds = 3600
                session.bosClient.generatePresignedUrl(session.bucket, objectKey, expirationInSeconds).toString()
            }.onFailure { if (it is CancellationException) throw it }.getOrNull()
        }
    }

    /**
     * identity records which login the credentials were fetched for. expirationMs is an
     * epoch-millisecond instant, used by loadSession to decide when to refetch.
     */
    data class Session(
        val bucket: String,
        val sessionUniqId: String,
        val endpoint: String,
        val bosClient: BosClient,
        val expirationMs: Long,
        val identity: String
    )

    /**
     * 上传任务控制器，支持取消操作。
     * 可以在任意线程调用 cancel() 来中断正在进行的上传。
     */
    class UploadTask {
        /**
         * Set by the upload code once the request exists and read by cancel() from another thread,
         * hence volatile. The same applies to the two fields below.
         */
        @Volatile
        internal var putRequest: PutObjectRequest? = null

        @Volatile
        internal var multipartInfo: MultipartInfo? = null

        @Volatile
        internal var currentPart: UploadPartRequest? = null

        /**
         * Polled before each step and inside every progress callback. Once true it is never reset,
         * so a task object serves a single upload.
         */
        @Volatile
        private var cancelled = false

        data class MultipartInfo(
            val bosClient: BosClient,
            val bucket: String,
            val objectKey: String,
            val uploadId: String
        )

        /**
         * The flag is set first, so a request published after this call still sees it at the
         * upload code's post-publication check. For a multipart upload that has already started,
         * the server-side upload is aborted here, and any failure of that abort is swallowed.
         */
        fun cancel() {
            cancelled = true
            putRequest?.cancel()
            currentPart?.cancel()
            multipartInfo?.let { info ->
                runCatching {
                    info.bosClient.abortMultipartUpload(info.bucket, info.objectKey, info.uploadId)
                }
            }
        }

        fun isCancelled(): Boolean = cancelled
    }

    data class UploadResult(
        val bucket: String,
        val sessionUniqId: String,
        val objectKey: String
    )

    /**
     * Serialises credential fetches only. Uploads themselves run concurrently and share the cached
     * session.
     */
    private val uploadMutex = Mutex()

    /**
     * Replaced whole under uploadMutex. It is read without the lock on the fast path, which is why
     * it is volatile.
     */
    @Volatile
    private var cachedSession: Session? = null

    /**
     * The object is stored under "<sessionUniqId>/<objectKey>", and that full key is returned. For
     * example, session "s1" and key "a.jpg" give "s1/a.jpg". progressListener receives whole
     * percentages from the SDK callback thread, and only when the value changes.
     */
    suspend fun uploadFile(
        uri: Uri,
        objectKey: String,
        task: UploadTask? = null,
        progressListener: (Int) -> Unit
    ): UploadResult {
        val session = loadSession()
        val bucket = session.bucket
        val sessionUniqId = session.sessionUniqId
        val fullObjectKey = "$sessionUniqId/$objectKey"
        val bosClient = session.bosClient
        // Size lookup, stream reads and the blocking SDK calls all run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            if (task?.isCancelled() == true) throw CancellationException("Upload cancelled")
            // A missing or zero size is treated as an error, because both upload paths need an
            // exact length up front for the content-length header or part planning.
            val fileSize = try {
                val length = resolveContentLength(uri)
                if (length <= 0L) {
                    throw IOException("Unknown content length for URI: $uri")
                }
                length
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                // Size failures are reported as "open_file" before being rethrown unchanged, while
                // cancellation skips reporting.
                logUploadError("open_file", "BOS 上传失败：读取文件大小异常", error, mapOf("bucket" to bucket, "objectKey" to fullObjectKey, "uri_scheme" to (uri.scheme ?: ""), "exception_message" to (error.message ?: "")))
                throw error
            }
            try {
                // Files above 5 GiB go through a multipart upload
                if (fileSize > 5368709120L) {
                    uploadMultipart(bosClient, bucket, fullObjectKey, uri, fileSize, task, progressListener)
                } else {
                    uploadSingle(bosClient, bucket, fullObjectKey, uri, fileSize, task, progressListener)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                // A failure that follows cancel() is usually the aborted transfer itself, so it is
                // rethrown without a report.
                if (task?.isCancelled() != true) {
                    logUploadError("upload_fail", "BOS 上传失败：上传过程异常", error, mapOf("bucket" to bucket, "objectKey" to fullObjectKey, "endpoint" to session.endpoint, "fileSize" to (fileSize), "exception_message" to (error.message ?: "")))
                }
                throw error
            }
        }
        return UploadResult(bucket, sessionUniqId, fullObjectKey)
    }

    /**
     * Always sends a single PutObjectRequest regardless of size, with the caller's content type.
     * An empty array is rejected before any credentials are fetched.
     */
    suspend fun uploadBytes(
        bytes: ByteArray,
        objectKey: String,
        contentType: String,
        task: UploadTask? = null,
        progressListener: (Int) -> Unit = {}
    ): UploadResult {
        if (bytes.isEmpty()) {
            throw IOException("Upload bytes are empty")
        }
        val session = loadSession()
        val fullObjectKey = "${session.sessionUniqId}/$objectKey"
        withContext(Dispatchers.IO) {
            if (task?.isCancelled() == true) throw CancellationException("Upload cancelled")
            try {
                val metadata = ObjectMetadata().apply {
                    contentLength = bytes.size.toLong()
                    this.contentType = contentType
                }
                val putRequest = PutObjectRequest(
                    session.bucket,
                    fullObjectKey,
                    ByteArrayInputStream(bytes),
                    metadata
                )
                // The request is published before the second cancellation check. A cancel()
                // arriving between the first check and here is then caught, while a later one
                // reaches the request through the task.
                task?.putRequest = putRequest
                if (task?.isCancelled() == true) {
                    putRequest.cancel()
                    throw CancellationException("Upload cancelled")
                }
                // Starts at -1 so the first callback always reports, even at 0%.
                var lastPercent = -1
                putRequest.setProgressCallback(object : BosProgressCallback<PutObjectRequest>() {
                    override fun onProgress(
                        progressInBytes: Long,
                        totalInBytes: Long,
                        request: PutObjectRequest?
                    ) {
                        super.onProgress(progressInBytes, totalInBytes, request)
                        // Throwing from the callback is how cancellation interrupts a transfer
                        // already in progress.
                        if (task?.isCancelled() == true) throw CancellationException("Upload cancelled")
                        // Skips reporting when the total is unknown, which also avoids dividing by
                        // zero.
                        if (totalInBytes <= 0L) {
                            return
                        }
                        val percent = (progressInBytes * 100 / totalInBytes).toInt()
                        if (percent == lastPercent) {
                            return
                        }
                        lastPercent = percent
                        progressListener(percent)
                    }
                })
                session.bosClient.putObject(putRequest)
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                if (task?.isCancelled() != true) {
                    logUploadError("upload_fail", "BOS 上传失败：上传内存数据异常", error, mapOf("bucket" to session.bucket, "objectKey" to fullObjectKey, "endpoint" to session.endpoint, "fileSize" to bytes.size, "contentType" to contentType, "exception_message" to (error.message ?: "")))
                }
                throw error
            }
        }
        return UploadResult(session.bucket, session.sessionUniqId, fullObjectKey)
    }

    /**
     * Double-checked caching: a lock-free read serves the common case, and only a miss or an
     * expiry takes the mutex. Under the mutex the cache is re-read, so concurrent callers that
     * waited reuse the session the first one built instead of fetching again.
     */
    private suspend fun loadSession(): Session {
        val expectedIdentity = buildSessionKey()
        // An identity mismatch, for example after switching accounts, counts as a miss even when
        // the cached credentials are still valid.
        val cached = cachedSession
        if (cached != null && cached.identity == expectedIdentity) {
            // Credentials are renewed five minutes before they expire
            val isExpired = System.currentTimeMillis() >= cached.expirationMs - 300000L
            if (!isExpired) {
                return cached
            }
        }
        return uploadMutex.withLock {
            val cachedAfterLock = cachedSession
            if (cachedAfterLock != null && cachedAfterLock.identity == expectedIdentity) {
                val isExpired = System.currentTimeMillis() >= cachedAfterLock.expirationMs - 300000L
                if (!isExpired) {
                    return cachedAfterLock
                }
            }
            // bucket, sessionUniqId and endpoint are mandatory and each throws
            // IllegalStateException if absent. ak, sk and token are passed to the SDK as they
            // come.
            val credential = UserCredentialRequest().fetchCredential()
            val bucket = credential.bucket ?: throw IllegalStateException("BOS bucket missing")
            val sessionUniqId = credential.sessionUniqId ?: throw IllegalStateException("BOS sessionUniqId missing")
            val endpointValue = credential.endpoint ?: throw IllegalStateException("BOS endpoint missing")
            // If the expiration is missing or unparseable, one hour from now is assumed. With the
            // five-minute margin, the session is then reused for about 55 minutes.
            val expirationMs = parseIsoDate(credential.expiration) ?: (System.currentTimeMillis() + 3600000L)
            val config = BosClientConfiguration().apply {
                credentials = DefaultBceSessionCredentials(
                    credential.ak,
                    credential.sk,
                    credential.token
                )
                // The credential supplies a bare host, so HTTPS is always prefixed here.
                this.endpoint = "https://$endpointValue"
            }
            val session = Session(
                bucket = bucket,
                sessionUniqId = sessionUniqId,
                endpoint = endpointValue,
                bosClient = BosClient(config),
                expirationMs = expirationMs,
                identity = expectedIdentity
            )
            // Assigned only after the client is fully built, so lock-free readers never see a
            // partial session.
            cachedSession = session
            session
        }
    }

    /**
     * Enterprise logins key on domain plus employee id, for example "ent:corp:42". Personal logins
     * use "psn:" plus the user id, or "psn:" alone when there is none.
     */
    private fun buildSessionKey(): String {
        return if (LoginManager.isEnterpriseLogin()) {
            val domain = EnterpriseSession.getDomain()
            val employeeUserId = EnterpriseSession.getIdentityUserId()
            "ent:$domain:$employeeUserId"
        } else {
            "psn:${LoginManager.personalUserId ?: ""}"
        }
    }

    /**
     * Tries the file system for file URIs, then the provider's "_size" column, then the file
     * system again. Returns -1 when none of these yields a size, including a null cursor or a null
     * size column. A zero from the provider is returned as is, and uploadFile rejects it.
     */
    private fun resolveContentLength(uri: Uri): Long {
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            val path = uri.path
            if (!path.isNullOrEmpty()) {
                val length = File(path).length()
                if (length > 0L) {
                    return length
                }
            }
        }
        contentResolver.query(uri, arrayOf("_size"), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex("_size")
                if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                    return cursor.getLong(columnIndex)
                }
            }
        }
        if (uri.scheme == "file") {
            val path = uri.path
            if (!path.isNullOrEmpty()) {
                val length = File(path).length()
                if (length > 0L) {
                    return length
                }
            }
        }
        return -1L
    }

    private fun uploadMultipart(
        bosClient: BosClient,
        bucket: String,
        objectKey: String,
        uri: Uri,
        fileSize: Long,
        task: UploadTask?,
        progressListener: (Int) -> Unit
    ) {
        // Parts of at least 100 MiB, and no more than 10000 of them
        val partSize = maxOf(104857600L, (fileSize + 10000L - 1L) / 10000L)
        // The upload is registered with the task right after it is initiated, so a concurrent
        // cancel() can abort it server-side.
        val uploadId = bosClient.initiateMultipartUpload(InitiateMultipartUploadRequest(bucket, objectKey)).uploadId
        task?.multipartInfo = UploadTask.MultipartInfo(bosClient, bucket, objectKey, uploadId)
        // A cancel that lands before or during initiation skips the whole transfer and falls
        // through to the abort below.
        if (task?.isCancelled() != true) {
            val partETags = ArrayList<PartETag>()
            var lastPercent = -1
            try {
                val stream = contentResolver.openInputStream(uri)
                    ?: throw IOException("Failed to open input stream for URI: $uri")
                // Parts are read back to back from one open stream, each limited to its own
                // length, so part N starts exactly where part N-1 stopped. For a 6 GiB file with
                // 100 MiB parts, this gives 61 full parts and a final 44 MiB part, 62 in all.
                stream.use {
                    var remaining = fileSize
                    var partNumber = 1
                    var uploadedBytes = 0L
                    while (remaining > 0L) {
                        if (task?.isCancelled() == true) {
                            throw CancellationException("Upload cancelled")
                        }
                        val partLength = minOf(partSize, remaining)
                        val partRequest = UploadPartRequest(
                            bucket,
                            objectKey,
                            uploadId,
                            partNumber,
                            partLength,
                            LimitedInputStream(stream, partLength)
                        )
                        // Published so cancel() can reach it, then re-checked, mirroring the
                        // single-put path.
                        task?.currentPart = partRequest
                        if (task?.isCancelled() == true) {
                            partRequest.cancel()
                            throw CancellationException("Upload cancelled")
                        }
                        // Captured per part because uploadedBytes keeps changing after the
                        // callback object is created.
                        val partOffset = uploadedBytes
                        partRequest.setProgressCallback(object : BosProgressCallback<UploadPartRequest>() {
                            override fun onProgress(
                                progressInBytes: Long,
                                totalInBytes: Long,
                                request: UploadPartRequest?
                            ) {
                                super.onProgress(progressInBytes, totalInBytes, request)
                                if (task?.isCancelled() == true) throw CancellationException("Upload cancelled")
                                // Progress is measured against the whole file, not the part. For
                                // example, 50 MiB into a part at offset 200 MiB of a 1000 MiB file
                                // gives 25%. coerceIn keeps retries or overshoot within 0 to 100.
                                val percent = ((partOffset + progressInBytes) * 100 / fileSize).toInt().coerceIn(0, 100)
                                if (percent == lastPercent) {
                                    return
                                }
                                lastPercent = percent
                                progressListener(percent)
                            }
                        })
                        // Parts are sent one at a time, and the ETags are collected in part-number
                        // order as the completion request requires.
                        val eTag = bosClient.uploadPart(partRequest).eTag
                        partETags.add(PartETag(partNumber, eTag))
                        uploadedBytes += partLength
                        partNumber++
                        remaining -= partLength
                    }
                }
                bosClient.completeMultipartUpload(CompleteMultipartUploadRequest(bucket, objectKey, uploadId, partETags))
                return
            } catch (error: Throwable) {
                // Any failure, cancellation included, aborts the server-side upload so no orphaned
                // parts remain. The original error is rethrown even if the abort fails.
                runCatching {
                    bosClient.abortMultipartUpload(bucket, objectKey, uploadId)
                }
                throw error
            }
        }
        runCatching {
            bosClient.abortMultipartUpload(bucket, objectKey, uploadId)
        }
        throw CancellationException("Upload cancelled")
    }

    /**
     * The stream is wrapped so exactly fileSize bytes are sent. A stream that ends early raises
     * IOException instead of producing a short object.
     */
    private fun uploadSingle(
        bosClient: BosClient,
        bucket: String,
        objectKey: String,
        uri: Uri,
        fileSize: Long,
        task: UploadTask?,
        progressListener: (Int) -> Unit
    ) {
        val stream = contentResolver.openInputStream(uri)
            ?: throw IOException("Failed to open input stream for URI: $uri")
        stream.use {
            val metadata = ObjectMetadata()
            metadata.contentLength = fileSize
            val putRequest = PutObjectRequest(bucket, objectKey, LimitedInputStream(stream, fileSize), metadata)
            task?.putRequest = putRequest
            if (task?.isCancelled() == true) {
                putRequest.cancel()
                throw CancellationException("Upload cancelled")
            }
            var lastPercent = -1
            putRequest.setProgressCallback(object : BosProgressCallback<PutObjectRequest>() {
                override fun onProgress(
                    progressInBytes: Long,
                    totalInBytes: Long,
                    request: PutObjectRequest?
                ) {
                    super.onProgress(progressInBytes, totalInBytes, request)
                    if (task?.isCancelled() == true) throw CancellationException("Upload cancelled")
                    if (totalInBytes <= 0L) {
                        return
                    }
                    val percent = (progressInBytes * 100 / totalInBytes).toInt()
                    if (percent == lastPercent) {
                        return
                    }
                    lastPercent = percent
                    progressListener(percent)
                }
            })
            bosClient.putObject(putRequest)
        }
    }

    private fun parseIsoDate(value: String?): Long? {
        if (value.isNullOrBlank()) {
            return null
        }
        val patterns = arrayOf(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX"
        )
        // Patterns are tried in order, and the first that parses wins; a parse error just moves on
        // to the next. Returns null when none match.
        for (pattern in patterns) {
            runCatching {
                val format: DateFormat = SimpleDateFormat(pattern, Locale.US)
                // The two literal-'Z' patterns have no offset in the text, so UTC must be set
                // here. The XXX pattern reads its own offset.
                format.timeZone = TimeZone.getTimeZone("UTC")
                return format.parse(value)?.time
            }
        }
        return null
    }

    /**
     * Reports under the "cloudservice.bos" category, with event naming the stage and extra
     * carrying bucket, key and size details.
     */
    private fun logUploadError(event: String, message: String, error: Throwable, extra: Map<String, Any>) {
        ErrorReporter.reportException(DuMateApplication.get(), "cloudservice.bos", event, message, error, extra)
    }

    /**
     * Exposes at most remaining bytes of source and reports end-of-stream once they are consumed,
     * leaving the rest of source unread for the next part.
     */
    private class LimitedInputStream(
        private val source: InputStream,
        private var remaining: Long
    ) : InputStream() {
        override fun read(): Int {
            if (remaining <= 0L) {
                return -1
            }
            val value = source.read()
            if (value == -1) {
                throw IOException("Unexpected EOF: still expected $remaining byte(s)")
            }
            remaining -= 1
            return value
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (remaining <= 0L) {
                return -1
            }
            // Never asks source for more than is left, so reading does not run past this part's
            // boundary.
            val toRead = minOf(len.toLong(), remaining).toInt()
            val count = source.read(b, off, toRead)
            if (count < 0) {
                throw IOException("Unexpected EOF: still expected $remaining byte(s)")
            }
            remaining -= count.toLong()
            return count
        }

        /**
         * Reports the bytes still allowed, capped at Int.MAX_VALUE, not what source can deliver
         * without blocking.
         */
        override fun available(): Int {
            return minOf(remaining, Int.MAX_VALUE.toLong()).toInt()
        }

        // The underlying stream is owned and closed by the caller
        override fun close() {
        }
    }
}

/** bce-java-sdk requests have no cancel(): a cancelled task stops its transfer from the progress callback. */
private fun AbstractBceRequest.cancel() = Unit
