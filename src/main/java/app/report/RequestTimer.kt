package app.report

import java.util.concurrent.ConcurrentHashMap

/**
 * 请求耗时跟踪器：sessionId → requestId 绑定 + 起始时间戳 map。
 */
object RequestTimer {

    // key = "${sllId}_first_text" / "${sllId}_full" 或 markStart 传入的 key，value = 起始 currentTimeMillis
    private val requestStartTimes = ConcurrentHashMap<String, Long>()

    // sessionId → sllId 映射，用于找到对应的时间戳 key
    private val requestSessions = ConcurrentHashMap<String, String>()

    // 同步锁：绑定、解绑与过期淘汰之间的并发防护
    private val lock = Any()

    /** 绑定 sessionId → requestId，并把起始时间戳写入 requestStartTimes。
     * 任一为空直接返回；同一 sessionId 换绑时清掉旧 requestId 的时间戳条目（防泄漏）。 */
    fun bindSession(sessionId: String, requestId: String) {
        if (sessionId.isEmpty() || requestId.isEmpty()) return
        val now = System.currentTimeMillis()
        // The lock makes eviction, rebinding and the timestamp writes one step relative to
        // unbinding and lookups. Each map alone is only safe per call.
        synchronized(lock) {
            // Eviction runs only here, so stale entries are dropped only when a new session is
            // bound.
            evictExpired(now)
            val old = requestSessions.put(sessionId, requestId)
            // 同一 sessionId 换绑时把旧 sllId 的时间戳条目也清掉（避免孤儿泄漏）
            if (old != null && old != requestId) {
                requestStartTimes.remove(fullKey(old))
                requestStartTimes.remove(firstTextKey(old))
            }
            // For requestId "r1" the keys are "r1_full" and "r1_first_text", and both start from
            // the same now.
            requestStartTimes[fullKey(requestId)] = now
            requestStartTimes[firstTextKey(requestId)] = now
        }
    }

    /** 解绑 sessionId，并清掉其绑定 requestId 的时间戳条目。 */
    fun unbindSession(sessionId: String) {
        if (sessionId.isEmpty()) return
        synchronized(lock) { requestSessions.remove(sessionId)?.let {
            requestStartTimes.remove(fullKey(it))
            requestStartTimes.remove(firstTextKey(it))
        } }
    }

    /** 按 requestId 解绑对应 session 并清掉 first-text 时间戳，返回 full key；未绑定时返回 null。 */
    fun unbindRequest(requestId: String): String? {
        if (requestId.isEmpty()) return null
        synchronized(lock) {
            // This is a linear scan. If several sessions share the requestId, only the first one
            // found is unbound.
            val sid = requestSessions.entries.find { it.value == requestId }?.key
                ?: return null
            requestSessions.remove(sid)
            // The full key is left in place so the caller can time it with elapsedSince or
            // reportElapsed.
            requestStartTimes.remove(firstTextKey(requestId))
            return fullKey(requestId)
        }
    }

    /** requestId 仍绑定在某个 session 上时返回其 first-text key；否则返回 null 让调用方短路上报。 */
    fun findFirstTextKey(requestId: String): String? {
        if (requestId.isEmpty()) return null
        synchronized(lock) {
            if (requestSessions.any { it.value == requestId }) {
                return firstTextKey(requestId)
            }
        }
        return null
    }

    private fun firstTextKey(sllId: String) = "${sllId}_first_text"

    private fun fullKey(sllId: String) = "${sllId}_full"

    /** 写一次当前时间戳到指定 key。 */
    fun markStart(key: String) {
        // This runs outside the lock. A key not tied to a bound session stays until elapsedSince
        // or reportElapsed reads it, because evictExpired only touches bound sessions.
        requestStartTimes[key] = System.currentTimeMillis()
    }

    /** 原子取出并删除起始时间，返回耗时 ms（不存在返回 null），避免 get + remove 两步竞态。 */
    fun elapsedSince(key: String): Long? {
        val startTime = requestStartTimes.remove(key) ?: return null
        return System.currentTimeMillis() - startTime
    }

    /** 原子取出并删除起始时间，以秒为单位上报耗时埋点；key 不存在时不上报。 */
    fun reportElapsed(key: String, type: String, subtype: String, fromType: String? = null, extraData: Map<String, Any> = emptyMap()) {
        val startTime = requestStartTimes.remove(key) ?: return
        val elapsedMs = System.currentTimeMillis() - startTime
        // total is in seconds with a fraction: 2500 ms → 2.5.
        AnalyticsReporter.reportAnalytics(type, subtype, mapOf("total" to (elapsedMs / 1000.0)), fromType, extraData)
    }

    /** 淘汰 full 时间戳缺失或写入超过 1h 的绑定及其时间戳条目；bindSession 进入时调用，防 entry 永久泄漏。 */
    private fun evictExpired(now: Long) {
        val expired = requestSessions.entries.filter { (_, sllId) ->
            val start = requestStartTimes[fullKey(sllId)] ?: return@filter true
            // 3600_000 ms is one hour.
            now - start > 3600_000L
        }
        for ((sid, sllId) in expired) {
            requestStartTimes.remove(fullKey(sllId))
            requestStartTimes.remove(firstTextKey(sllId))
            requestSessions.remove(sid)
        }
    }
}
