/*
 * Returns new payloads whose URIs have gone through ImageCompressor.compressIfNeeded, one at a
 * time in list order, keeping each artifact id.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.conversation.util.ImageCompressor

/**
 * Maps file payloads with compressed URIs.
 */
internal class FileUriMapper(
    private val files: List<AddFilePayload>,
    private val activity: DuMateChatActivity
) {
    suspend fun mapUris(): List<AddFilePayload> {
        return files.map { payload ->
            AddFilePayload(
                uri = ImageCompressor.compressIfNeeded(activity, payload.uri),
                artifactId = payload.artifactId
            )
        }
    }
}
