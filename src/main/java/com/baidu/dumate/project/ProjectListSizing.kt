package com.baidu.dumate.project

internal object ProjectListSizing {

    /**
     * A non-positive limit means no limit; for example, 12 with limit 10 gives 10.
     */
    fun clampToLimit(count: Int, limit: Int): Int {
        if (limit <= 0) {
            return count
        }
        return count.coerceAtMost(limit)
    }

    // Without a current count, a positive limit is used as is.
    fun resolveCount(current: Int, requested: Int, limit: Int): Int {
        // Once current is positive, requested is clamped; for example, current 0 and limit 10
        // gives 10.
        if (current > 0 || limit <= 0) {
            return clampToLimit(requested, limit)
        }
        return limit
    }

    // An empty list gets a fixed height; otherwise 80 per item plus 1 between items.
    fun calculateListHeight(count: Int): Int {
        if (count <= 0) {
            return 420
        }
        // For example, 3 items give 240 + 2 = 242.
        return count * 80 + (count - 1) * 1
    }
}
