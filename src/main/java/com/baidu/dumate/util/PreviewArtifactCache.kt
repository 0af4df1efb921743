/*
 * Holds a single preview artifact for 30 minutes, timed with the monotonic elapsedRealtime clock,
 * and is meant for main-thread use only; caching a new bean replaces the old one.
 */
package com.baidu.dumate.util

import android.os.SystemClock
import androidx.annotation.MainThread
import com.baidu.dumate.bean.PersonalArtifactBean

object PreviewArtifactCache {
    private const val cacheTtlMs = 30L * 60L * 1000L

    private var cachedArtifact: PersonalArtifactBean? = null
    private var cachedAtMillis: Long = 0L

    @MainThread
    fun getCachedArtifact(
        sessionId: String,
        path: String
    ): PersonalArtifactBean? {
        if (sessionId.isBlank() || path.isBlank()) {
            return null
        }

        val artifact = cachedArtifact ?: return null
        val now = SystemClock.elapsedRealtime()
        // Example: cached at 1,000,000 ms and read at 2,800,001 ms gives 1,800,001 > 1,800,000, so
        // null; the expired entry stays stored.
        if (now - cachedAtMillis > cacheTtlMs) {
            return null
        }

        return if (artifact.matchesPreviewPage(sessionId, path)) {
            artifact
        } else {
            null
        }
    }

    @MainThread
    fun updateArtifactFlag(artifactId: String, flag: Boolean) {
        val artifact = cachedArtifact ?: return
        if (artifactId.isBlank() || artifact.artifactId != artifactId) {
            return
        }
        // The copy keeps the original cache time, so a flag change does not extend the entry's
        // life.
        cachedArtifact = artifact.copy(isFavorite = flag)
    }

    @MainThread
    fun cacheArtifact(bean: PersonalArtifactBean) {
        cachedArtifact = bean
        cachedAtMillis = SystemClock.elapsedRealtime()
    }
}
