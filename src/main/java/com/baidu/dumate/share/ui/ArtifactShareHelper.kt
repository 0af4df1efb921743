/*
 * Turns a personal artifact into a URL that can be shared. shareArtifact is the entry point: HTML
 * files go through publishArtifact, and other files ask ArtifactShareRequest for a share link.
 * publishArtifact first looks up any earlier publish record. It reuses that record's URL or
 * suffix, and otherwise publishes with a random suffix. Any exception other than cancellation
 * becomes a null result, so callers get a ShareUrlResult rather than an error.
 */
package com.baidu.dumate.share.ui

import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.request.ArtifactPublishRequest
import com.baidu.dumate.request.ArtifactShareRequest

import java.util.concurrent.CancellationException

object ArtifactShareHelper {
    fun resolveDownloadUrl(bean: PersonalArtifactBean): String? {
        // Fields are tried in this fixed order. The elvis operator only skips nulls, so an empty
        // string stops the chain.
        return bean.downloadUrl ?: bean.previewUrl ?: bean.pdfUrl ?: bean.editUrl
    }

    fun resolveDownloadOrPreviewUrl(bean: PersonalArtifactBean): String? {
        return bean.downloadUrl ?: bean.previewUrl
    }

    fun isHtmlFile(fileName: String?): Boolean {
        val name = fileName.orEmpty()
        return name.endsWith(".html", ignoreCase = true) ||
            name.endsWith(".htm", ignoreCase = true)
    }

    fun isHttpUrl(url: String?): Boolean {
        return url?.startsWith("http://") == true || url?.startsWith("https://") == true
    }

    suspend fun publishArtifact(
        bean: PersonalArtifactBean,
        fallbackUrl: String?,
        onUrl: ((String) -> Unit)?
    ): ShareUrlResult {
        val sessionId = bean.sessionId.orEmpty()
        // path wins over relativePath whenever it is non-null.
        val filePath = (bean.path ?: bean.relativePath).orEmpty()
        val sourceUrl = bean.downloadUrl.orEmpty()
        if (sessionId.isBlank() || filePath.isBlank() || sourceUrl.isBlank()) {
            return ShareUrlResult(fallbackUrl, null)
        }

        val request = ArtifactPublishRequest()
        // A failed lookup is treated as "not published yet"; cancellation still propagates.
        val existingInfo = try {
            request.fetchPublishInfo(sessionId, filePath)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // An already published artifact returns its stored URL straight away, without publishing
        // again and without calling onUrl.
        if (existingInfo?.publishStatus == "published") {
            return ShareUrlResult(ArtifactPublishRequest.resolveDownloadUrl(existingInfo), null)
        }

        // Reusing a non-blank earlier suffix keeps a republished artifact under the same suffix; a
        // blank or missing one gets a fresh random string.
        val artifactSuffix = existingInfo?.artifactSuffix?.ifBlank { null }
            ?: ArtifactPublishRequest.randomString()
        val params = ArtifactPublishRequest.PublishParams(
            sessionId = sessionId,
            originPath = filePath,
            artifactSuffix = artifactSuffix,
            downloadUrl = sourceUrl,
            timeUpdated = bean.timeUpdated ?: 0L
        )
        val publishInfo = try {
            request.publish(params)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        val resolvedUrl = ArtifactPublishRequest.resolveDownloadUrl(publishInfo)
        // onUrl runs only when a fresh publish yields a URL.
        resolvedUrl?.let { onUrl?.invoke(it) }
        // If publish threw, both fields are null here; fallbackUrl is used only for blank inputs.
        return ShareUrlResult(resolvedUrl, publishInfo?.reason)
    }

    suspend fun shareArtifact(
        bean: PersonalArtifactBean,
        fallbackUrl: String?,
        onUrl: ((String) -> Unit)?
    ): ShareUrlResult {
        val filename = bean.filename
        val isHtml = isHtmlFile(filename)
        val sessionId = bean.sessionId.orEmpty()
        val fileId = bean.artifactId.orEmpty()

        // HTML artifacts are shared through the publish flow instead of a share link.
        if (isHtml) {
            return publishArtifact(bean, fallbackUrl, onUrl)
        }

        if (sessionId.isBlank() || fileId.isBlank()) {
            return ShareUrlResult(fallbackUrl, null)
        }

        val url = try {
            ArtifactShareRequest().shareAndAwaitUrl(fileId, sessionId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // The fallback also covers a share request that threw or returned null.
        return ShareUrlResult(url ?: fallbackUrl, null)
    }
}
