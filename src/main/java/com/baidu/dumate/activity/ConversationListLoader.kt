package com.baidu.dumate.activity

import com.baidu.dumate.conversation.data.local.DraftAttachmentFile
import com.baidu.dumate.conversation.data.local.InputDraftCache

/**
 * Loads cached draft files for the home key; empty on failure.
 */
internal class ConversationListLoader {
    suspend fun load(): List<DraftAttachmentFile> {
        // Any exception from the cache, or a missing entry, yields an empty list.
        return runCatching {
            InputDraftCache.load("__home__")?.files ?: emptyList()
        }.getOrDefault(emptyList())
    }
}
