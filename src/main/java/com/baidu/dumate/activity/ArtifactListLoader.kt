/*
 * Loads one page of the artifact list off the main thread and applies the result to
 * FileLibraryActivity's state and views. load fetches on Dispatchers.IO, then routes to
 * handleResponse or handleError. Both handlers first compare seq with the activity's current load
 * sequence, so a superseded load only ends pull-to-refresh and changes nothing else. With reset
 * the list is replaced and the empty state is chosen; otherwise items are appended and the
 * loading-more flag is cleared.
 */
package com.baidu.dumate.activity

import android.util.TypedValue
import android.view.View
import com.baidu.dumate.R
import com.baidu.dumate.request.ArtifactListRequest
import com.baidu.dumate.util.ArtifactEmptyState
import com.baidu.dumate.util.fadeIn
import com.baidu.dumate.util.showImmediately
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ArtifactListLoader(
    private val seq: Int,
    private val activity: FileLibraryActivity,
    private val pullRefresh: Boolean,
    private val reset: Boolean
) {
    suspend fun load() {
        try {
            // Only the fetch runs on IO; the handlers run back in the caller's context because
            // they touch views.
            val response = withContext(Dispatchers.IO) { ArtifactListFetch(activity, reset).fetch() }
            handleResponse(response)
        } catch (e: Exception) {
            // Exceptions thrown inside handleResponse also end up here, since it is called within
            // the try.
            handleError(e)
        }
    }

    private fun handleResponse(response: ArtifactListRequest.Response) {
        // A newer load has changed the sequence, e.g. seq 3 while the activity holds 4, so this
        // result is dropped.
        if (seq != FileLibraryActivity.getLoadSeq(activity)) {
            if (pullRefresh) FileLibraryActivity.finishRefresh(activity)
            return
        }
        FileLibraryActivity.setNextCursor(activity, response.nextCursor)
        // A null cursor marks the last page, so paging stops.
        FileLibraryActivity.setHasMore(activity, response.nextCursor != null)
        // A null item list is treated as an empty page.
        val items = response.items ?: emptyList()

        if (reset) {
            FileLibraryActivity.getArtifactAdapter(activity).setItems(items)
            FileLibraryActivity.finishRefresh(activity)

            if (items.isEmpty()) {
                if (FileLibraryActivity.isSearchMode(activity) && !FileLibraryActivity.getSearchKeyword(activity).isNullOrEmpty()) {
                    FileLibraryActivity.getIvArtifactEmptyIcon(activity).apply {
                        setImageResource(R.drawable.ic_file_empty_search_result)
                        // 80dp converted to pixels by screen density; at density 3.0 this gives
                        // 240 px.
                        val px = (80 * activity.resources.displayMetrics.density).toInt()
                        layoutParams = layoutParams.apply {
                            width = px
                            height = px
                        }
                    }
                    FileLibraryActivity.getTvArtifactEmptyTitle(activity).setText(R.string.file_empty_search_title)
                    FileLibraryActivity.getTvArtifactEmptySubtitle(activity).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                        setText(R.string.file_empty_search_subtitle)
                        visibility = View.VISIBLE
                    }
                    FileLibraryActivity.getBtnArtifactNewTask(activity).visibility = View.GONE
                    FileLibraryActivity.getLlArtifactEmpty(activity).apply {
                        // Shifts the empty view down by half of the title bar's bottom edge.
                        translationY = FileLibraryActivity.getTitleBar(activity).bottom.toFloat() / 2
                        fadeIn()
                    }
                } else {
                    FileLibraryActivity.showEmptyState(activity, ArtifactEmptyState.Kind.NO_FILES)
                }
            } else {
                FileLibraryActivity.getLlArtifactEmpty(activity).visibility = View.GONE
                // The filter bar and search icon are revealed only outside search mode.
                if (!FileLibraryActivity.isSearchMode(activity)) {
                    FileLibraryActivity.getFilterBar(activity).showImmediately()
                    FileLibraryActivity.getIvSearch(activity).showImmediately()
                }
            }

            // Marked applied after any reset load with a non-empty keyword, whether or not results
            // came back.
            if (FileLibraryActivity.isSearchMode(activity) && !FileLibraryActivity.getSearchKeyword(activity).isNullOrEmpty()) {
                FileLibraryActivity.setSearchApplied(activity, true)
            }
        } else {
            FileLibraryActivity.getArtifactAdapter(activity).appendItems(items)
            FileLibraryActivity.setLoadingMore(activity, false)
        }
    }

    private fun handleError(e: Exception) {
        if (seq != FileLibraryActivity.getLoadSeq(activity)) {
            if (pullRefresh) FileLibraryActivity.finishRefresh(activity)
            return
        }
        if (reset) {
            FileLibraryActivity.finishRefresh(activity)
            // The error state replaces the list only when no rows are shown, so a failed refresh
            // keeps the old items.
            if (FileLibraryActivity.getArtifactAdapter(activity).itemCount == 0) {
                FileLibraryActivity.showEmptyState(activity, ArtifactEmptyState.classifyError(e))
            }
        } else {
            FileLibraryActivity.setLoadingMore(activity, false)
            // A paging failure shows a load-more error row instead of an empty state.
            FileLibraryActivity.getArtifactAdapter(activity).showLoadMoreError()
        }
    }
}
