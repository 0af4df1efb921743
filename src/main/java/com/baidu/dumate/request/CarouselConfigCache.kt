/*
 * Caches the carousel config with double-checked locking: a fast unlocked read, then a re-check
 * under the mutex so concurrent callers fetch only once.
 */
package com.baidu.dumate.request

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object CarouselConfigCache {
    @Volatile
    private var cachedConfig: PhotoCarouselConfig? = null
    private val mutex = Mutex()

    suspend fun loadCarouselConfig(): PhotoCarouselConfig? {
        cachedConfig?.let { return it }

        mutex.withLock {
            cachedConfig?.let { return it }

            // Failures return null without caching, so the next call tries again.
            val result = runCatching { PhotoSolveCarouselRequest().fetchCarousel() }
            if (result.isSuccess) {
                cachedConfig = result.getOrNull()
            }
            return result.getOrNull()
        }
    }
}
