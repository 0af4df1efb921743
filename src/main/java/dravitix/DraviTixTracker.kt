/*
 * Sends at most one output-content-read report per traceId, and only while enabled. markRead
 * checks the flag and the recentTraces skip list under the lock and records the id in sentTraces.
 * It then calls onLog and onSend outside the lock. recordTrace adds ids to the skip list ahead of
 * time. Both sets are bounded and evict their oldest ids in insertion order.
 */
package dravitix

import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.ubc.DumateUbcManager

object DraviTixTracker {
    private val lock = Any()
    private val sentTraces = LinkedHashSet<String>()
    private val recentTraces = LinkedHashSet<String>()
    private var enabled = false

    /**
     * Replaceable hook that defaults to the UBC report; it runs outside the lock, so a slow sender
     * does not block other callers.
     */
    var onSend: (sessionId: String, traceId: String) -> Unit = { sid, trace ->
        DumateUbcManager.reportOutputContentRead(sid, trace)
    }
    var onLog: (String) -> Unit = { msg ->
        AppLogger.logInfo("OutputContentRead", msg)
    }

    /** 记录不需要再上报的 traceId */
    fun recordTrace(traceId: String) {
        if (traceId.isEmpty()) return
        synchronized(lock) {
            recentTraces.add(traceId)
            // 只保留最新的 64 个
            while (recentTraces.size > 64) {
                recentTraces.remove(recentTraces.first())
            }
        }
    }

    fun reset() {
        synchronized(lock) {
            enabled = false
        }
    }

    fun enable() {
        synchronized(lock) {
            enabled = true
        }
    }

    fun disable() {
        synchronized(lock) {
            enabled = false
        }
    }

    fun markRead(sessionId: String, traceId: String) {
        if (sessionId.isEmpty() || traceId.isEmpty()) return
        // 去重：未启用、已记录或已上报的 traceId 不再上报
        val shouldSend = synchronized(lock) {
            if (!enabled || recentTraces.contains(traceId)) {
                // This return leaves markRead itself, not just the synchronized block, so nothing
                // is logged or sent.
                return
            }
            // add gives false for an id already sent, which drops the repeat. Once more than 256
            // ids have been sent, an evicted id can be sent again.
            val added = sentTraces.add(traceId)
            if (added) {
                trimSent()
            }
            added
        }
        if (!shouldSend) return
        onLog("send output_content_read: sid=$sessionId, trace=$traceId")
        onSend(sessionId, traceId)
    }

    private fun trimSent() {
        while (sentTraces.size > 256) {
            sentTraces.remove(sentTraces.first())
        }
    }
}
