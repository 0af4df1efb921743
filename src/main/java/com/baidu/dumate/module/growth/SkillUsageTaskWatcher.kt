package com.baidu.dumate.module.growth

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.store.BoosterTaskStore
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Skill 使用任务上报器。
 *
 * 命中以下任一条件即上报任务：
 *  - [BoosterTaskStore.taskType] == "USE_SKILL" 且收到 MessagePartUpdated 且 part.type == "tool"
 *    且 part.tool（或 part.tool == "skill" 时的 input.name）在当前 skill 名称列表中；
 *  - [BoosterTaskStore.taskType] == "SUITE" 且收到 MessagePartUpdated 且 part.type == "plugin"
 *    且 part.name == "self-media-expert"。
 */
object SkillUsageTaskWatcher {

    private const val TAG = "SkillUsageTaskWatcher"

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * 运行标记：上报进行中时 running.compareAndSet(false, true) 失败，新的命中事件被吞掉。
     */
    private val running = AtomicBoolean(false)

    /**
     * 判定入口：
     *  - part.type == "tool" → 走 USE_SKILL 判定；
     *  - part.type == "plugin" → 走 SUITE 判定；
     *  - 其他 type 以及非 MessagePartUpdated 事件 → 不上报。
     */
    fun onEvent(event: OpencodeEvent, currentSkillNames: List<String>) {
        if (event !is OpencodeEvent.MessagePartUpdated) return
        when (event.type) {
            "tool" -> calledTool(event, currentSkillNames)
            "plugin" -> calledPlugin(event)
        }
    }

    /**
     * 当前 taskType 为 USE_SKILL 且工具调用命中 [currentSkillNames] 时触发上报。
     */
    private fun calledTool(event: OpencodeEvent.MessagePartUpdated, currentSkillNames: List<String>) {
        if (BoosterTaskStore.getTaskType() != "USE_SKILL") return
        if (!isSkillToolCall(event, currentSkillNames)) return
        launchReport("USE_SKILL")
    }

    /** 当前 taskType 是否为 SUITE 且 part.name=="self-media-expert" 触发上报（不需要 skill 列表比对）。 */
    private fun calledPlugin(event: OpencodeEvent.MessagePartUpdated) {
        if (BoosterTaskStore.getTaskType() != "SUITE") return
        val part = event.partJson ?: return
        // A missing name reads as an empty string and never matches.
        val name = part.optString("name")
        if (name != "self-media-expert") return
        launchReport("SUITE")
    }

    /**
     * 工具调用是 skill 调用判定：part.tool 直接命中 skill 名称列表，或 part.tool == "skill" 且 input.name 命中。
     */
    private fun isSkillToolCall(
        event: OpencodeEvent.MessagePartUpdated,
        currentSkillNames: List<String>
    ): Boolean {
        // An empty list can never match, so the JSON is not read.
        if (currentSkillNames.isEmpty()) return false
        val part = event.partJson ?: return false
        val tool = part.optString("tool")
        // optString gives an empty string for a missing key, and that is never treated as a tool
        // name.
        if (tool.isEmpty()) return false
        // A direct name match wins. "skill" reaches the input.name check only when it is not
        // itself in the list.
        if (tool in currentSkillNames) return true
        if (tool == "skill") {
            val inputName = part.optJSONObject("state")?.optJSONObject("input")
                ?.optString("name")?.takeIf { it.isNotEmpty() }
            if (inputName != null && inputName in currentSkillNames) return true
        }
        return false
    }

    /**
     * CAS 拿运行权 → 调 [GrowthPlanTaskReporter.completeTasks] 上报；结束后在 finally 中解锁 running。
     */
    private fun launchReport(taskType: String) {
        // The flag is taken on the caller's thread before launching, so a second hit that arrives
        // at once already sees it set.
        if (!running.compareAndSet(false, true)) return
        scope.launch {
            try {
                try {
                    GrowthPlanTaskReporter.completeTasks(taskType)
                } catch (e: Throwable) {
                    AppLogger.w(TAG, "report $taskType failed: ${e.message}")
                }
            } finally {
                // This runs even if the coroutine is cancelled, so the flag is never left stuck at
                // true.
                running.set(false)
            }
        }
    }

}
