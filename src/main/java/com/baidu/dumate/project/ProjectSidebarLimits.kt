/*
 * Decides how many sidebar projects to show and when to offer the collapse toggle. Collapsed lists
 * are capped at five.
 */
package com.baidu.dumate.project

internal object ProjectSidebarLimits {
    private const val DEFAULT_PROJECT_SIDEBAR_VISIBLE_COUNT = 5

    fun clampVisibleCount(count: Int, expanded: Boolean): Int {
        return when {
            count <= 0 -> 0
            expanded -> count
            else -> minOf(count, DEFAULT_PROJECT_SIDEBAR_VISIBLE_COUNT)
        }
    }

    fun shouldShowCollapseToggle(count: Int, expanded: Boolean, loading: Boolean): Boolean {
        // For example, seven projects that are collapsed and not loading show the toggle, but five
        // do not.
        return !loading && !expanded && count > DEFAULT_PROJECT_SIDEBAR_VISIBLE_COUNT
    }
}
