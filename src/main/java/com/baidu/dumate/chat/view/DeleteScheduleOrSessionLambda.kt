/*
 * Deletes either a scheduled job or a chat session. The flag picks the schedule request; otherwise
 * the view's conversation API is used when present, or a standalone session delete request when it
 * is not.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.request.SessionDeleteRequest

class DeleteScheduleOrSessionLambda(
    private val shouldDeleteScheduleJob: Boolean,
    private val jobId: String,
    private val view: DuMateHistoryDrawerView,
    private val ssid: String
) {

    suspend operator fun invoke(): Any? {
        if (shouldDeleteScheduleJob) {
            ScheduleRequest().deleteJob(jobId)
            return Unit
        }
        val api = view.conversationApi
        if (api != null) {
            api.deleteSession(ssid)
            return Unit
        } else {
            // Only this branch returns the request's own result; the other two paths return Unit.
            return SessionDeleteRequest().deleteSession(ssid)
        }
    }
}
