/*
 * Reports a stored booster task as complete, but only when both its stored id and type are
 * non-blank and the type matches one of the caller's types.
 */
package com.baidu.dumate.module.growth

import com.baidu.dumate.request.GrowthPlanTaskCompleteRequest
import com.baidu.dumate.store.BoosterTaskStore

object GrowthPlanTaskReporter {

    /**
     * 若启动任务类型属于 [types] 且持有 taskId，则调任务完成上报接口。
     * 上报后无论成功或失败都会 [BoosterTaskStore.clear]，不残留。
     */
    suspend fun completeTasks(vararg types: String) {
        if (types.isEmpty()) return
        val taskId = BoosterTaskStore.getTaskId()?.takeIf { it.isNotBlank() } ?: return
        val taskType = BoosterTaskStore.getTaskType()?.takeIf { it.isNotBlank() } ?: return
        if (taskType !in types) return
        try {
            GrowthPlanTaskCompleteRequest().complete(taskId)
        } finally {
            // The store is cleared even if complete throws, and the exception still propagates to
            // the suspend caller.
            BoosterTaskStore.clear()
        }
    }
}
