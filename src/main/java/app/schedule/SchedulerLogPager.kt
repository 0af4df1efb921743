/*
 * Holds the execution logs loaded so far for paged display. replaceWithPage loads the first page,
 * appendPage adds later pages, and shouldPreload tells the caller when to fetch more. The caller
 * sets and clears loadingMore itself. totalCount is never stored below the item count.
 */
package app.schedule

import com.baidu.dumate.bean.SchedulerExecutionLogBean
import com.baidu.dumate.bean.SchedulerJobHistoryPage

internal class SchedulerLogPager(
    val pageSize: Int = 50,
    private val preloadThreshold: Int = 10
) {
    val items = mutableListOf<SchedulerExecutionLogBean>()
    var totalCount = 0
        private set
    var loadingMore = false
    var hasLoaded = false
        private set

    val size: Int
        get() = items.size

    fun hasMore(): Boolean = items.size < totalCount

    /**
     * With 45 items and threshold 10, preload starts once index 35 is visible.
     */
    fun shouldPreload(lastVisibleIndex: Int): Boolean {
        return hasLoaded &&
            !loadingMore &&
            hasMore() &&
            items.isNotEmpty() &&
            lastVisibleIndex >= items.size - preloadThreshold
    }

    fun replaceWithPage(page: SchedulerJobHistoryPage) {
        items.clear()
        items.addAll(page.items.orEmpty())
        totalCount = page.totalCount.coerceAtLeast(items.size)
        hasLoaded = true
    }

    fun appendPage(page: SchedulerJobHistoryPage): List<SchedulerExecutionLogBean> {
        val appended = page.items.orEmpty()
        items.addAll(appended)
        // An empty page while the server still reports more caps the total at the current size, so
        // hasMore turns false and preloading stops: 50 items, total 80, empty page gives total 50.
        totalCount = if (appended.isEmpty() && page.totalCount > items.size) {
            items.size
        } else {
            page.totalCount.coerceAtLeast(items.size)
        }
        hasLoaded = true
        return appended
    }

    fun reset() {
        items.clear()
        totalCount = 0
        loadingMore = false
        hasLoaded = false
    }
}
