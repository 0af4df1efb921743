/*
 * Checks counts against a free quota of five and caps limits to it, unless unlimited or, for
 * checks, testing.
 */
package app.quota

object QuotaPolicy {
    const val FREE_QUOTA = 5

    fun isOverLimit(count: Int, unlimited: Boolean, isTesting: Boolean): Boolean {
        if (isTesting) return false
        if (unlimited) return false
        return count > FREE_QUOTA
    }

    fun clampLimit(limit: Int, unlimited: Boolean): Int {
        if (unlimited) return limit
        return minOf(limit, FREE_QUOTA)
    }
}
