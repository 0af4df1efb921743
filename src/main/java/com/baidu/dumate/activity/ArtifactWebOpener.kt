/*
 * Opens an artifact preview in a web screen. It builds the preview URL from the session, path,
 * name, suffix, token and desktop online flag, then caches the bean, marks the preview as opened
 * and starts the web activity, in that order.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.request.FilePreviewUrls
import com.baidu.dumate.request.desktopOnlineFlag
import com.baidu.dumate.util.PreviewArtifactCache

internal class ArtifactWebOpener(
    private val sessionId: String,
    private val filePath: String,
    private val filename: String,
    private val suffix: String,
    private val token: String,
    private val bean: PersonalArtifactBean,
    private val activity: FileLibraryActivity
) {
    suspend fun open() {
        // Suspends to read the desktop online flag, which is folded into the preview URL.
        val desktopOnlineFlag = desktopOnlineFlag()
        val previewUrl = FilePreviewUrls.buildPreviewUrl(
            sessionId, filePath, filename, suffix, token, desktopOnlineFlag, isFileLibrary = true
        )
        PreviewArtifactCache.cacheArtifact(bean)
        FileLibraryActivity.setPreviewOpened(activity, true)
        DuMateWebActivity.start(
            activity = activity,
            url = previewUrl,
            title = filename,
            isFileLibrary = false
        )
    }
}
