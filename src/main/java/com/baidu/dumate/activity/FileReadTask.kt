/*
 * Resolves each URI through the activity and drops any whose resolution returns null.
 */
package com.baidu.dumate.activity

import android.net.Uri

private class FileReadTask(
    private val uris: List<Uri>,
    private val activity: DuMateChatActivity
) {
    suspend fun run(): List<Uri> {
        return uris.mapNotNull { activity.resolveUri(it) }
    }
}
