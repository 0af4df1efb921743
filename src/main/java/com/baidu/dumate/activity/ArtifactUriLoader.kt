/*
 * Downloads url as filename through the activity's downloadFile helper; the result is null when
 * that helper returns null.
 */
package com.baidu.dumate.activity

import android.net.Uri

internal class ArtifactUriLoader(
    private val activity: FileLibraryActivity,
    private val url: String,
    private val filename: String
) {
    suspend fun load(): Uri? = FileLibraryActivity.downloadFile(activity, url, filename)
}
