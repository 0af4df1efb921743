/*
 * Builds AddFilePayload entries from the first remaining artifacts, pairing a share URI from the
 * activity with each artifact id.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PersonalArtifactBean

/**
 * Converts the first [remaining] artifacts into AddFilePayload.
 */
internal class ArtifactConverter(
    private val artifacts: List<PersonalArtifactBean>,
    private val remaining: Int,
    private val activity: DuMateChatActivity
) {
    suspend fun convert(): List<AddFilePayload> {
        val added = mutableListOf<AddFilePayload>()
        // Dropped artifacts still use up a slot: with remaining set to 3, only the first three are
        // tried.
        artifacts.take(remaining).forEach { artifact ->
            val downloadUrl = artifact.downloadUrl ?: artifact.previewUrl
            val addPayload = if (downloadUrl == null) {
                null
            } else {
                // The name falls back to the last segment of relativePath, so "docs/a.pdf" gives
                // "a.pdf", and then to "file".
                val filename = artifact.filename
                    ?: artifact.relativePath?.substringAfterLast('/')
                    ?: "file"
                val uri = activity.buildShareUri(downloadUrl, filename)
                // A null URI skips the artifact.
                uri?.let { AddFilePayload(uri = it, artifactId = artifact.artifactId) }
            }
            if (addPayload != null) {
                added.add(addPayload)
            }
        }
        return added
    }
}
