/*
 * Fetches moment background images in the background, warms Glide's cache with them, and keeps the
 * pending Deferred so a later fetchMoments can reuse it instead of fetching again. prefetch and
 * fetchMoments share prefetchJob and completedAt under lock, and each prefetch replaces the
 * current job. Identity checks against prefetchJob stop the completion and expiry callbacks of an
 * older run from changing a newer one. A timer drops the reference 60 seconds after prefetch, and
 * fetchMoments also rejects a job that finished 60 seconds or more ago.
 */
package com.baidu.dumate.request

import android.content.Context
import android.os.SystemClock
import com.bumptech.glide.Glide
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 瞬间图片预加载器。
 *
 * 调用 [prefetch] 后：
 * - 异步请求图片列表
 * - 全部图片缩略图 + 第一张大图预加载到 Glide 缓存
 * - 60秒后自动释放请求结果引用
 */
object MomentPrefetcher {

    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope, so later prefetch calls can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()

    private var prefetchJob: Deferred<List<DaziMomentPrefillRequest.ImageItem>>? = null
    private var completedAt = 0L

    fun prefetch(context: Context) {
        synchronized(lock) {
            completedAt = 0L
            val appContext = context.applicationContext
            val deferred = scope.async {
                val images = MomentBgImageRequest().fetchBgImages()
                if (images.isNotEmpty()) {
                    preloadImages(appContext, images)
                }
                images
            }
            // Only a run that succeeds records its finish time, and only while it is still the
            // current job.
            deferred.invokeOnCompletion { error ->
                if (error == null) {
                    synchronized(lock) {
                        if (prefetchJob === deferred) {
                            completedAt = SystemClock.elapsedRealtime()
                        }
                    }
                }
            }
            prefetchJob = deferred
            scope.launch {
                delay(60_000)
                synchronized(lock) {
                    if (prefetchJob === deferred) {
                        prefetchJob = null
                        completedAt = 0L
                    }
                }
            }
        }
    }

    suspend fun fetchMoments(): List<DaziMomentPrefillRequest.ImageItem>? {
        val deferred = synchronized(lock) {
            val currentJob = prefetchJob ?: return null
            // A job that is still running is always handed out; a finished one is reused only
            // within 60 seconds of completing.
            if (!currentJob.isActive && SystemClock.elapsedRealtime() - completedAt >= 60_000) {
                return null
            }
            currentJob
        }
        return try {
            deferred.await()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }

    private fun preloadImages(context: Context, images: List<DaziMomentPrefillRequest.ImageItem>) {
        // Sizes are dp converted to pixels. At density 3.0, labels are 186 px and thumbnails are
        // requested at 558 px, while the featured image is requested at 1440 px and decoded to 438
        // by 582.
        val labelSize = (62 * context.resources.displayMetrics.density).toInt()
        val thumbSize = labelSize * 3
        val featuredWidth = (146 * context.resources.displayMetrics.density).toInt()
        val featuredHeight = (194 * context.resources.displayMetrics.density).toInt()
        val featuredRequest = (480 * context.resources.displayMetrics.density).toInt()

        // 预加载全部缩略图
        for (image in images) {
            Glide.with(context)
                .load(ImageUrlResizer.withImageResize(image.publicUrl, thumbSize))
                .override(labelSize, labelSize)
                .preload()
        }

        // 预加载第一张大图
        images.firstOrNull()?.let { first ->
            Glide.with(context)
                .load(ImageUrlResizer.withImageResize(first.publicUrl, featuredRequest))
                .override(featuredWidth, featuredHeight)
                .preload()
        }
    }
}
