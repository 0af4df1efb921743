/*
 * Prefetches a session's file list and a cover result in the background, so later UI code can wait
 * briefly for them instead of starting from scratch. startPrefetch chains three async steps: the
 * file list feeds candidate URL resolution, and the candidate URL feeds the cover request, whose
 * image is then preloaded with Glide. Results go into single-slot caches guarded by one lock, each
 * keyed by a session id or candidate URL and stamped with elapsedRealtime. awaitFiles and
 * awaitCover try these caches first, then join the matching in-flight job for at most 800 ms and
 * read the cache again. A cache hit clears its slot, so each prefetched value is handed out once.
 */
package com.baidu.dumate.request

import android.os.SystemClock
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.bean.SessionFileBean
import com.baidu.dumate.conversation.data.remote.share.ShareUrlUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 会话的预拉取调度 + 封面短期缓存。
 *
 * [startPrefetch] 并行拉取：
 * 1. 文件列表；
 * 2. 候选 URL + 对应封面结果。
 *
 * 缓存命中且未过期（60s）时直接取用，取用后即清空。
 */
object MomentCoverCache {

    // ==================== 封面短期缓存 ====================
    private const val COVER_CACHE_TTL_MS = 60_000L
    /**
     * Holds the candidate URL the cached cover was fetched for, not a session id; takeCachedCover
     * compares it with the URL the caller passes.
     */
    private var coverSessionId: String? = null
    private var cover: DaziMomentCoverAutoRequest.Result? = null
    private var coverTimestamp: Long = 0L

    // ==================== 预拉取调度 ====================
    // 文件列表/候选/封面结果都只属于当前 session，新一轮预拉取会取消旧任务。
    private var currentSessionId: String? = null
    /**
     * The three jobs form a chain: filesJob feeds candidateJob, which feeds coverJob.
     */
    private var filesJob: Deferred<List<SessionFileBean>>? = null
    private var candidateJob: Deferred<String?>? = null  // 结果为候选 URL，未解析出时为 null
    private var coverJob: Deferred<DaziMomentCoverAutoRequest.Result?>? = null
    // 已解析出的候选 URL
    private var prefetchedSessionId: String? = null

    // 文件列表单槽缓存，60s 过期
    private var filesSessionId: String? = null
    private var cachedFiles: List<SessionFileBean> = emptyList()
    private var filesTimestamp: Long = 0L

    /**
     * SupervisorJob stops one failed or cancelled prefetch from cancelling the scope, so later
     * startPrefetch calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()

    /**
     * 取消上一轮预拉取并启动新一轮。
     *
     * @param sessionId 会话 id
     * @param selectedMessages 用户选中的消息列表
     */
    fun startPrefetch(sessionId: String, selectedMessages: List<JsonObject>) {
        // A blank session id or an empty selection starts nothing and leaves any earlier round's
        // jobs running.
        if (sessionId.isBlank() || selectedMessages.isEmpty()) {
            return
        }
        // After this reset, currentSessionId names the new session, so awaiters asking for the old
        // one no longer find a job.
        synchronized(lock) {
            filesJob?.cancel()
            candidateJob?.cancel()
            coverJob?.cancel()
            filesJob = null
            candidateJob = null
            coverJob = null
            prefetchedSessionId = null
            currentSessionId = sessionId
        }

        val filesDeferred = scope.async {
            fetchSessionFiles(sessionId)
        }

        val candidateDeferred = scope.async {
            // A failed fetch yields an empty list, so no file matches and the candidate is null.
            val files = filesDeferred.await()
            val candidateUrl = resolveCandidateUrl(selectedMessages, files)
            if (candidateUrl != null) {
                // Publishing the URL lets awaitCover see that the caller's candidate matches this
                // round and skip waiting on candidateJob.
                synchronized(lock) { prefetchedSessionId = candidateUrl }
            }
            candidateUrl
        }

        val coverDeferred = scope.async {
            // With no candidate there is no cover request, and the job completes with null.
            val candidateUrl = candidateDeferred.await() ?: return@async null
            val result = try {
                DaziMomentCoverAutoRequest("DaziMomentCoverAuto#prefetch")
                    .fetchCovers(candidateUrl)
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                null
            } ?: return@async null
            // The cover is keyed by candidate URL and stamped for the 60 s expiry check.
            synchronized(lock) {
                coverSessionId = candidateUrl
                cover = result
                coverTimestamp = SystemClock.elapsedRealtime()
            }
            // The cache is written before the preload starts, so a failure inside preloadCover
            // leaves the cached cover in place.
            preloadCover(result)
            result
        }

        // Until this block runs, the job fields are still null from the reset, and both await
        // methods treat that as nothing in flight.
        synchronized(lock) {
            filesJob = filesDeferred
            candidateJob = candidateDeferred
            coverJob = coverDeferred
        }
    }

    /**
     * 取会话文件列表：命中缓存直接返回；否则在同 session 的预拉取任务上最多等 800ms 后再取缓存，仍无则返回 null。
     */
    suspend fun awaitFiles(currentSessionId: String?): List<SessionFileBean>? {
        takeCachedFiles(currentSessionId)?.let { return it }
        val job = synchronized(lock) {
            // The job is used only when the newest round belongs to the same session; otherwise
            // the method returns null without waiting.
            filesJob?.takeIf { this@MomentCoverCache.currentSessionId == currentSessionId }
        } ?: return null
        // join does not throw when the joined job is cancelled, and a timeout is ignored; the
        // cache is read either way and gives null if the fetch failed, returned empty or is still
        // running.
        withTimeoutOrNull(800) { job.join() }
        return takeCachedFiles(currentSessionId)
    }

    /**
     * 等待候选+封面：候选 URL 与预拉取结果不一致时先等候选任务，再等封面任务（各最多 800ms），最后取缓存。
     *
     * @return 封面结果；未命中时返回 null
     */
    suspend fun awaitCover(currentSessionId: String?, candidateUrl: String?): DaziMomentCoverAutoRequest.Result? {
        if (candidateUrl == null) return null
        takeCachedCover(candidateUrl)?.let { return it }

        // A match means this round already resolved the same URL, so only the cover job is left to
        // wait for.
        val matchesPrefetch = synchronized(lock) { prefetchedSessionId == candidateUrl }
        if (!matchesPrefetch) {
            // Otherwise the candidate may still be resolving; wait for it only if the latest round
            // is for the caller's session.
            val cJob = synchronized(lock) {
                // Inside the lambda `this` is MomentCoverCache, so this compares the parameter with the
                // field.
                candidateJob.takeIf { currentSessionId == this.currentSessionId }
            } ?: return null
            withTimeoutOrNull(800) { cJob.join() }
        }

        // A URL that still differs, or is still missing, means the prefetched cover cannot be the
        // one requested.
        val nowMatches = synchronized(lock) { prefetchedSessionId == candidateUrl }
        if (!nowMatches) return null

        // Even with no cover job, the cache is read once in case a result is already stored.
        val job = synchronized(lock) { coverJob } ?: return takeCachedCover(candidateUrl)
        withTimeoutOrNull(800) { job.join() }
        return takeCachedCover(candidateUrl)
    }

    // ==================== 内部：候选遍历 ====================

    /**
     * 从后往前遍历已选消息中的 export 附件，取第一个可预览且能在文件列表中匹配到的文件的 URL key。
     */
    private fun resolveCandidateUrl(
        messages: List<JsonObject>,
        files: List<SessionFileBean>,
    ): String? {
        // The list is reversed so the last exports are tried first: exports [a.pdf, b.png] check
        // b.png before a.pdf.
        val exportFiles = DiagnosticLogger.collectExportFiles(messages).asReversed()
        for ((exportName, exportPath) in exportFiles) {
            if (!DiagnosticLogger.isPreviewable(exportName)) continue
            // A file matches by exact name, by a path ending in /name once trailing slashes are
            // dropped ("/d/b.png/" matches b.png), or by the exact export path; the first match in
            // list order wins.
            val matchedFile = files.firstOrNull { f ->
                f.name == exportName ||
                    f.path.trimEnd('/').endsWith("/$exportName") ||
                    f.path == exportPath
            } ?: continue
            // downloadUrl is preferred; if it is null or blank, previewUrl is used, and if both
            // are unusable the next export is tried.
            val chosen = matchedFile.downloadUrl
                ?.takeIf { it.isNotBlank() }
                ?: matchedFile.previewUrl?.takeIf { it.isNotBlank() }
                ?: continue
            val key = ShareUrlUtils.toHostPathKey(chosen) ?: continue
            // If decoding the percent escapes gives null, the undecoded key is returned.
            return ShareUrlUtils.decodePercentEscapes(key) ?: key
        }
        return null
    }

    // ==================== 内部：会话文件列表拉取 ====================

    /**
     * 拉取会话文件列表，失败时返回空列表；非空结果写入缓存。
     */
    private suspend fun fetchSessionFiles(sessionId: String?): List<SessionFileBean> {
        // Any failure other than cancellation becomes an empty list, which the candidate step
        // treats as no match.
        val files = try {
            SessionFileListRequest().fetchFilesWithRetry(sessionId.orEmpty(), retryCount = 1)
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            emptyList()
        }
        // Empty results are not cached, so awaitFiles returns null for them rather than an empty
        // list.
        if (files.isNotEmpty()) {
            synchronized(lock) {
                filesSessionId = sessionId
                cachedFiles = files
                filesTimestamp = SystemClock.elapsedRealtime()
            }
        }
        return files
    }

    // ==================== 内部：封面预加载 ====================

    /**
     * 封面返回后用 Glide 预加载封面图。
     */
    private fun preloadCover(result: DaziMomentCoverAutoRequest.Result) {
        // The cover whose version equals defaultVersion is preferred, then the first cover; with
        // no covers, or a blank public URL, nothing is preloaded.
        val version = result.covers.firstOrNull { it.version == result.defaultVersion }
            ?: result.covers.firstOrNull() ?: return
        if (version.public.isBlank()) return
        val ctx = DuMateApplication.getAppContext()
        val density = ctx.resources.displayMetrics.density
        // Sizes are dp scaled by density: at density 3, "long" gives 146*3=438 by 259*3=777 px,
        // and 480*3=1440 is passed to ImageUrlResizer.
        val coverW = (146 * density).toInt()
        val coverH = (coverHeightForLayout(version.version) * density).toInt()
        Glide.with(ctx)
            .load(ImageUrlResizer.withImageResize(version.public, (480 * density).toInt()))
            .apply(RequestOptions.timeoutOf(15000))
            .override(coverW, coverH)
            .preload()
    }

    // ==================== 内部：封面 / 文件列表 60s 缓存 ====================

    private fun takeCachedCover(sessionId: String?): DaziMomentCoverAutoRequest.Result? {
        synchronized(lock) {
            val now = SystemClock.elapsedRealtime()
            // A read misses with no URL, a different key, or an entry at least 60 s old: an entry
            // stored at 10 000 ms hits at 69 999 and misses at 70 000.
            if (sessionId == null ||
                coverSessionId != sessionId ||
                now - coverTimestamp >= COVER_CACHE_TTL_MS) {
                return null
            }
            val hit = cover
            // Clearing on a hit makes the entry one-shot; a second read returns null until another
            // prefetch stores a cover.
            coverSessionId = null
            cover = null
            coverTimestamp = 0L
            return hit
        }
    }

    private fun takeCachedFiles(sessionId: String?): List<SessionFileBean>? {
        synchronized(lock) {
            val now = SystemClock.elapsedRealtime()
            // The empty-list check also keeps a null id from hitting a cleared slot, whose id is
            // null as well.
            if (filesSessionId != sessionId ||
                cachedFiles.isEmpty() ||
                now - filesTimestamp >= COVER_CACHE_TTL_MS) {
                return null
            }
            val hit = cachedFiles
            filesSessionId = null
            cachedFiles = emptyList()
            filesTimestamp = 0L
            return hit
        }
    }

    private const val COVER_HEIGHT_HORIZONTAL = 110
    private const val COVER_HEIGHT_LONG = 259
    private const val COVER_HEIGHT_SHORT = 194

    /**
     * An unknown or null layout version falls back to the short height, 194.
     */
    private fun coverHeightForLayout(layoutVersion: String?): Int = when (layoutVersion) {
        "horizontal" -> COVER_HEIGHT_HORIZONTAL
        "long" -> COVER_HEIGHT_LONG
        else -> COVER_HEIGHT_SHORT
    }
}
