/*
 * Fetches a page of artifacts using the activity's current list type, flag, search keyword and
 * selected filter.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.request.ArtifactListRequest

internal class ArtifactListFetch(
    private val activity: FileLibraryActivity,
    private val reset: Boolean
) {
    suspend fun fetch(): ArtifactListRequest.Response =
        ArtifactListRequest().listArtifacts(
            FileLibraryActivity.getListType(activity), FileLibraryActivity.getListFlag(activity),
            FileLibraryActivity.getSearchKeyword(activity), FileLibraryActivity.getSelectedFilter(activity),
            cursor = if (reset) null else FileLibraryActivity.getNextCursor(activity)
        )
}
