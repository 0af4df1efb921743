/*
 * The host receives these events; edit requests carry the task plus a ScheduleEditSource telling
 * where editing started.
 */
package com.baidu.dumate.module.schedule

import com.baidu.dumate.module.schedule.model.ScheduleTask

/**
 * 定时任务弹窗回调。
 */
interface ScheduleTaskCallback {
    fun onDataChanged()
    /** 取消（数据未变化） */
    fun onCancel()
    /** 关闭弹窗 */
    fun onDismiss()
    /** 编辑任务 */
    fun onEditRequested(task: ScheduleTask, source: ScheduleEditSource)
    /** 删除任务 */
    fun onDeleteRequested(task: ScheduleTask)
}
