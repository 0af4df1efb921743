package com.baidu.dumate.chat.view

import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.request.SessionPinRequest

internal suspend fun doPinRequest(
    task: DrawerItem.Task,
    targetPinned: Boolean,
    ssid: String,
) {
    // Tasks with a job id are pinned through the schedule service, others by session id
    val hasJobId = task.hasJobId && !task.jobId.isNullOrEmpty()
    // Needs both the flag and a non-empty jobId; a null or empty jobId falls back to ssid.
    if (hasJobId) {
        ScheduleRequest().setPinned(task.jobId, targetPinned)
    } else {
        SessionPinRequest().setPinned(ssid, targetPinned)
    }
}
