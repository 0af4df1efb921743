/*
 * Applies the keyword as the search query after 300 ms; cancelling the coroutine during the delay
 * skips it.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.delay

internal class SearchDebounce(
    private val activity: FileLibraryActivity,
    private val keyword: String
) {
    suspend fun run() {
        delay(300)
        activity.applySearchQuery(keyword)
    }
}
