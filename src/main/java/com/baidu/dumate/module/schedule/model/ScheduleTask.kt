/*
 * Turns a scheduler job bean into a parcelable, display-ready task. fromJob trims the job's fields
 * and builds a workspace label from the scheduler mode, the device name and the last segment of
 * the workdir path. It passes the cron expression to describeCron, which splits it into a repeat
 * phrase and a clock time. toRecordItems maps execution logs to RecordItems, each holding a
 * formatted start time and a status derived from the log. scheduleTimeText joins the two cron
 * parts again for display.
 */
package com.baidu.dumate.module.schedule.model

import android.os.Parcelable
import com.baidu.dumate.bean.SchedulerExecutionLogBean
import com.baidu.dumate.bean.SchedulerJobBean
import kotlinx.parcelize.Parcelize
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Keeps the raw job fields (cron, workdir, mode, ids) next to the text already derived from them,
 * so callers can show the task and still reach the source values.
 */
@Parcelize
data class ScheduleTask(
    val jobId: String,
    val sessionId: String,
    val workspaceId: String,
    val cronExpr: String,
    val workdir: String,
    val schedulerMode: String,
    val bindDeviceId: String,
    val taskType: String,
    val runStartTimeMs: Long,
    val lastRunAtMs: Long,
    val title: String,
    val detail: String,
    val repeatText: String,
    val timeText: String,
    val workspaceText: String,
    val showsWorkspace: Boolean,
    val isEnabled: Boolean,
    val isDesktopExecutionEnabled: Boolean,
    val showsExecutionRecordAction: Boolean,
    val isTemplate: Boolean,
    val records: List<RecordItem>,
) : Parcelable {

    @Parcelize
    data class RecordItem(
        val time: String,
        val status: Status,
    ) : Parcelable {
        /**
         * Only NOT_EXECUTED is drawn in the gray style, and only EXECUTING shows as loading.
         */
        enum class Status {
            UNREAD_COMPLETED,
            EXECUTING,
            UNCONFIRMED,
            NOT_EXECUTED,
            FAILED,
            ;

            fun isGrayStyle(): Boolean = this == NOT_EXECUTED

            fun isLoading(): Boolean = this == EXECUTING
        }
    }

    /** 周期为空时只显示具体时间，时间为空时只显示周期。 */
    val scheduleTimeText: String
        get() = when {
            // An unparsed cron comes back with an empty repeatText, so the raw trimmed expression
            // is shown here unchanged.
            repeatText.isEmpty() -> timeText
            timeText.isEmpty() -> repeatText
            else -> "$repeatText $timeText"
        }

    companion object {
        /** Splits a five-field cron expression into a repeat description and a clock time. */
        fun describeCron(cronExpr: String): Pair<String, String> {
            // Runs of spaces are tolerated, because empty tokens are dropped: "0  9 * * 1" still
            // gives five parts.
            val parts = cronExpr.trim().split(' ').filter { it.isNotEmpty() }
            if (parts.size != 5) {
                return "" to cronExpr.trim()
            }

            // Takes the fields in standard cron order: minute, hour, day of month, month, day of
            // week.
            val (minute, hour, dayOfMonth, month, dayOfWeek) = parts
            val hourInt = hour.toIntOrNull()
            val minuteInt = minute.toIntOrNull()
            val clockTime = if (hourInt != null && minuteInt != null) {
                String.format(Locale.US, "%02d:%02d", hourInt, minuteInt)
            } else {
                "$hour:$minute"
            }
            // Step values that do not parse fall through to the remaining rules.
            val minuteStep = if (minute.startsWith("*/")) minute.removePrefix("*/").toIntOrNull() else null
            val hourStep = if (hour.startsWith("*/")) hour.removePrefix("*/").toIntOrNull() else null

            // The first matching branch wins. "0 * * * *" must hit the hourly case before the
            // generic daily case, or it would read "every day *:0".
            return when {
                minute == "0" && hour == "*" && dayOfMonth == "*" && month == "*" && dayOfWeek == "*" ->
                    "每整点" to ""
                minuteStep != null && hour == "*" && dayOfMonth == "*" && month == "*" && dayOfWeek == "*" ->
                    "每隔 $minuteStep 分钟" to ""
                minute == "*" && hour == "*" && dayOfMonth == "*" && month == "*" && dayOfWeek == "*" ->
                    "每隔 1 分钟" to ""
                minute == "0" && hourStep != null && dayOfMonth == "*" && month == "*" && dayOfWeek == "*" ->
                    "每隔 $hourStep 小时" to ""
                dayOfMonth == "*" && month == "*" && dayOfWeek == "*" ->
                    "每天" to clockTime
                // If both day of month and day of week are set, neither branch here matches, and
                // the raw expression is returned.
                dayOfMonth == "*" && month == "*" && dayOfWeek != "*" -> {
                    val days = formatWeekdays(dayOfWeek)
                    if (days.isNotEmpty()) "每周$days" to clockTime else "每周" to clockTime
                }
                month == "*" && dayOfWeek == "*" && dayOfMonth != "*" -> {
                    val days = formatMonthDays(dayOfMonth)
                    if (days.isNotEmpty()) "每月$days" to clockTime else "每月" to clockTime
                }
                else -> "" to cronExpr.trim()
            }
        }

        /**
         * Keeps only plain numbers from 1 to 31, with duplicates removed and sorted: "15,1,15,40"
         * gives "1日、15日". A range such as "1-5" yields nothing, so the caller shows the bare
         * monthly phrase.
         */
        private fun formatMonthDays(field: String): String {
            val days = field.split(",")
                .mapNotNull { it.toIntOrNull()?.takeIf { d -> d in 1..31 } }
                .distinct()
                .sorted()
            return days.joinToString("、") { "${it}日" }
        }

        /**
         * "0,1,3" maps to 7,1,3 and sorts to 1,3,7, so Sunday comes last. Only the first name
         * lacks the "周" prefix, because the caller adds "每周": the result is "每周一、周三、周日".
         */
        private fun formatWeekdays(field: String): String {
            val cronDays = field.split(",")
                .mapNotNull { it.toIntOrNull()?.toCronWeekday() }
                .distinct()
                .sorted()
            return cronDays
                .mapNotNull { weekdayName(it.normalizeWeekday()).takeIf { name -> name.isNotEmpty() } }
                .mapIndexed { index, day -> if (index == 0) day else "周$day" }
                .joinToString("、")
        }

        /**
         * Both Sunday spellings, 0 and 7, become 7 so that Sunday sorts after Saturday. Values
         * outside 0 to 7 are dropped.
         */
        private fun Int.toCronWeekday(): Int? = when (this) {
            0, 7 -> 7
            in 1..6 -> this
            else -> null
        }

        private fun Int.normalizeWeekday(): Int = if (this == 7) 0 else this

        private fun weekdayName(day: Int?): String = when (day) {
            0, 7 -> "日"
            1 -> "一"
            2 -> "二"
            3 -> "三"
            4 -> "四"
            5 -> "五"
            6 -> "六"
            else -> ""
        }

        /**
         * A zero or negative timestamp gives an empty string. A new formatter is made on each call
         * and uses the device's default time zone.
         */
        private fun formatTime(timeMs: Long): String {
            if (timeMs <= 0L) return ""
            val formatter: DateFormat = SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA)
            formatter.timeZone = TimeZone.getDefault()
            return formatter.format(Date(timeMs))
        }

        fun fromJob(
            job: SchedulerJobBean,
            records: List<RecordItem> = emptyList(),
        ): ScheduleTask {
            // The model keeps the full path, but the label uses only its last segment:
            // "/home/a/proj" gives "proj". A trailing slash makes that segment empty.
            val workdirPath = job.workdir.trim()
            val workdir = workdirPath.substringAfterLast('/').trim()
            val deviceName = job.deviceName.trim()
            val bindDeviceId = job.bindDeviceId.trim()
            val workspaceId = job.workspaceId.trim()
            // The mode is compared after trimming and lowercasing, so "Local" also counts as
            // local.
            val schedulerMode = job.schedulerMode.trim().lowercase(Locale.US)
            val isLocal = schedulerMode == "local"
            // Non-local jobs get no label. Local jobs show "device/dir", or whichever of the two
            // is non-empty, or just the device name when there is no path.
            val workspaceText = if (!isLocal) {
                ""
            } else if (workdirPath.isNotEmpty()) {
                if (deviceName.isEmpty()) {
                    workdir
                } else if (workdir.isEmpty()) {
                    deviceName
                } else {
                    "$deviceName/$workdir"
                }
            } else {
                deviceName
            }
            // This one flag drives both showsWorkspace and isDesktopExecutionEnabled.
            val isLocalDevice = isLocal

            val (repeatText, timeText) = describeCron(job.cronExpr)

            // A missing state counts as a last run at 0, which also hides the execution-record
            // action. A blank name gets a placeholder title, and only template == 1 marks a
            // template.
            return ScheduleTask(
                jobId = job.id,
                sessionId = job.sessionId,
                workspaceId = workspaceId,
                cronExpr = job.cronExpr,
                workdir = workdirPath,
                schedulerMode = schedulerMode,
                bindDeviceId = bindDeviceId,
                taskType = job.taskType,
                runStartTimeMs = job.runStartTimeMs,
                lastRunAtMs = job.state?.lastRunAtMs ?: 0L,
                title = job.name.trim().ifEmpty { "未命名任务" },
                detail = job.executor?.message.orEmpty(),
                repeatText = repeatText,
                timeText = timeText,
                workspaceText = workspaceText,
                showsWorkspace = isLocalDevice,
                isEnabled = job.enabled,
                isDesktopExecutionEnabled = isLocalDevice,
                showsExecutionRecordAction = (job.state?.lastRunAtMs ?: 0L) > 0L,
                isTemplate = job.template == 1,
                records = records,
            )
        }

        /**
         * Keeps the order of the logs, one record per log.
         */
        fun toRecordItems(logs: List<SchedulerExecutionLogBean>): List<RecordItem> = logs.map { log ->
            RecordItem(
                time = formatTime(log.startedAt),
                status = log.toRecordStatus(),
            )
        }

        /**
         * The running check comes first: a started log with no finish time is EXECUTING whatever
         * its status says. Otherwise only a trimmed, case-insensitive "ok" counts as completed,
         * and everything else becomes FAILED, including logs that never started.
         */
        private fun SchedulerExecutionLogBean.toRecordStatus(): RecordItem.Status = when {
            startedAt > 0L && finishedAt <= 0L -> RecordItem.Status.EXECUTING
            status.trim().lowercase(Locale.US) == "ok" -> RecordItem.Status.UNREAD_COMPLETED
            else -> RecordItem.Status.FAILED
        }
    }
}
