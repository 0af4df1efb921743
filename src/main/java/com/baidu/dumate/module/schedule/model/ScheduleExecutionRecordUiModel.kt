/*
 * Turns one execution-log bean into display values for a history row. create parses the raw status
 * strings into Status, formats the start time three ways, and derives click and toast behaviour.
 * iconRes and the two color helpers then map that Status to a drawable or an ARGB int. The three
 * formatters live in the companion, so every call to create reuses the same instances.
 */
package com.baidu.dumate.module.schedule.model

import com.baidu.dumate.R
import com.baidu.dumate.bean.SchedulerExecutionLogBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 任务历史执行记录 UI 模型
 *
 * 负责将 SchedulerExecutionLogBean 转换为 UI 展示所需的模型
 */
data class ScheduleExecutionRecordUiModel(
    val log: SchedulerExecutionLogBean,
    val status: Status,
    val dateText: String,
    val timeText: String,
    val fullTimeText: String,
    val isChatClickable: Boolean,
    val skippedToast: String?
) {

    /**
     * 执行结果状态
     */
    enum class Status {
        NOT_EXECUTED,  // 未执行
        CLARIFY,       // 待补充
        READ,          // 已浏览
        UNREAD,        // 未浏览
        FAILED,        // 失败
        RUNNING        // 执行中
    }


    /**
     * 获取状态图标资源 ID
     */
    val iconRes: Int? get() {
        // READ is the only status with no icon, so callers must handle a null result.
        return when (status) {
            Status.NOT_EXECUTED -> R.drawable.schedule_ic_record_skipped
            Status.CLARIFY -> R.drawable.schedule_ic_record_clarify
            Status.READ -> null
            Status.UNREAD -> R.drawable.schedule_ic_record_unread
            Status.FAILED -> R.drawable.schedule_ic_record_failed
            Status.RUNNING -> R.drawable.schedule_ic_record_running
        }
    }

    /**
     * 是否为未执行状态
     */
    fun isNotExecuted(): Boolean = status == Status.NOT_EXECUTED

    companion object {
        /**
         * Colors are packed as 0xAARRGGBB Longs, and toInt() keeps the bit pattern, so values with
         * alpha FF become negative Ints.
         */
        private val PRIMARY_COLOR = 0xFF000000.toInt()
        private val ACCENT_COLOR = 0xFF495366.toInt()
        private val SKIPPED_COLOR = 0xFFA2ABBD.toInt()

        /**
         * The zone is read once when the companion initializes, so a later change to the device
         * zone is not picked up by these formatters.
         */
        private val dateFormat = SimpleDateFormat("yyyy年M月d日", Locale.CHINA).apply {
            timeZone = TimeZone.getDefault()
        }
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.CHINA).apply {
            timeZone = TimeZone.getDefault()
        }
        private val fullTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).apply {
            timeZone = TimeZone.getDefault()
        }

        /**
         * 从 SchedulerExecutionLogBean 创建 UI 模型
         */
        fun create(log: SchedulerExecutionLogBean): ScheduleExecutionRecordUiModel {
            // Status is resolved first because it decides clickability and the toast below.
            val status = parseStatus(log.status, log.readStatus)
            val startDate = Date(log.startedAt)

            // A startedAt of zero or less means no start time, so all three texts become empty
            // instead of formatting the epoch.
            val dateText = if (log.startedAt > 0) {
                dateFormat.format(startDate)
            } else {
                ""
            }

            val timeText = if (log.startedAt > 0) {
                timeFormat.format(startDate)
            } else {
                ""
            }

            val fullTimeText = if (log.startedAt > 0) {
                fullTimeFormat.format(startDate)
            } else {
                ""
            }

            val isChatClickable = status != Status.NOT_EXECUTED

            val skippedToast = if (status == Status.NOT_EXECUTED) {
                // A blank error falls back to the fixed message, and a non-blank error is shown
                // unchanged.
                log.error.ifBlank { "本次任务未执行" }
            } else {
                null
            }

            return ScheduleExecutionRecordUiModel(
                log = log,
                status = status,
                dateText = dateText,
                timeText = timeText,
                fullTimeText = fullTimeText,
                isChatClickable = isChatClickable,
                skippedToast = skippedToast
            )
        }

        /**
         * 解析状态
         */
        fun parseStatus(status: String, readStatus: String): Status {
            // Matching ignores surrounding whitespace and case, so " OK " is handled like "ok".
            // Empty or unknown values fall through to FAILED.
            return when (status.trim().lowercase(Locale.US)) {
                "error", "timeout" -> Status.FAILED
                "skipped" -> Status.NOT_EXECUTED
                "running" -> Status.RUNNING
                "clarify" -> Status.CLARIFY
                "ok" -> {
                    // readStatus is only consulted for ok runs; any value other than unread,
                    // including empty, counts as READ.
                    if (readStatus.trim().equals("unread", ignoreCase = true)) {
                        Status.UNREAD
                    } else {
                        Status.READ
                    }
                }
                else -> Status.FAILED
            }
        }

        /**
         * 获取状态对应的颜色
         */
        fun getStatusColor(status: Status): Int {
            return if (status == Status.NOT_EXECUTED) {
                SKIPPED_COLOR
            } else {
                PRIMARY_COLOR
            }
        }

        /**
         * 获取状态对应的文字颜色
         */
        fun getStatusTextColor(status: Status): Int {
            // The text color differs from getStatusColor only for statuses other than
            // NOT_EXECUTED, which use ACCENT_COLOR here.
            return if (status == Status.NOT_EXECUTED) {
                SKIPPED_COLOR
            } else {
                ACCENT_COLOR
            }
        }
    }
}
