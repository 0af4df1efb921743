package com.baidu.dumate.chat.util

import com.baidu.tzeditor.base.utils.AppLogger
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * 统一管理会话的运行状态（running / completed），覆盖 ws 推送和 scheduler 定时任务。
 * 通过时间戳解决事件乱序：
 *   - 更早的事件不会覆盖更晚的状态
 */
object SessionRunStatusManager {

    data class StatusEntry(
        val running: Boolean,
        val startedAt: Long
    )

    /**
     * Job ids and session ids share this one map, so isRunning takes either kind of id.
     */
    private val statusMap = ConcurrentHashMap<String, StatusEntry>()

    private val sessionIds: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * 更新 scheduler 定时任务状态
     */
    fun updateJobStatus(jobId: String, status: String, timestamp: Long) {
        if (jobId.isEmpty()) return
        val existing = statusMap[jobId]
        /**
         * Only strictly older events are dropped. Example: stored startedAt 200, an event at 150
         * is skipped, and one at 200 is applied.
         */
        if (existing != null && timestamp < existing.startedAt) {
            AppLogger.i("SessionRunStatusManager", "skip stale scheduler event: jobId=$jobId status=$status")
            return
        }
        statusMap[jobId] = StatusEntry(running = status == "running", startedAt = timestamp)
    }

    /**
     * 更新 ws 会话状态
     *
     * 仅 sessionStatusType = "busy" 或 "preparing" 时设 running=true（开始回复），其余设 running=false。
     */
    fun updateSessionStatus(sessionId: String, statusType: String, timestamp: Long) {
        if (sessionId.isEmpty()) return
        sessionIds.add(sessionId)
        val existing = statusMap[sessionId]
        if (existing != null && timestamp < existing.startedAt) {
            AppLogger.i("SessionRunStatusManager", "skip stale session.status event: session=$sessionId type=$statusType")
            return
        }
        // Any status type other than "busy" or "preparing", including unknown ones, marks the
        // session not running.
        val running = when (statusType) {
            "busy", "preparing" -> true
            else -> false
        }
        statusMap[sessionId] = StatusEntry(
            running = running,
            startedAt = timestamp
        )
    }

    /**
     * 从轮询结果批量同步 running jobs
     * 同步时所有 running job 的 startedAt = now。
     * 不在 runningJobIds 中的 running job 标记为 running=false，
     * 但保留 entry（startedAt = now）防止过期 WS 事件覆盖。
     */
    fun syncRunningJobs(runningJobIds: Set<String>) {
        val now = System.currentTimeMillis()
        // 不在 running 列表中的 Map 条目 → 标记 false（但不移除，保留时间戳）
        statusMap.forEach { (id, entry) ->
            if (entry.running && id !in runningJobIds && id !in sessionIds) {
                // Restamping with now makes any later event whose timestamp precedes this sync
                // count as stale. Entries already not running are left as they are.
                statusMap[id] = entry.copy(running = false, startedAt = now)
            }
        }
        // running 列表中的条目 → 确保有 running=true
        for (jobId in runningJobIds) {
            // Overwrites regardless of the stored timestamp, since polling is treated as current.
            statusMap[jobId] = StatusEntry(running = true, startedAt = now)
        }
    }

    /**
     * 检查 jobId 或 sessionId 是否在运行中
     */
    fun isRunning(key: String): Boolean =
        statusMap[key]?.running == true
}
