/*
 * Marks where a task edit began; passed along with ScheduleTaskCallback.onEditRequested.
 */
package com.baidu.dumate.module.schedule

enum class ScheduleEditSource {
    List,
    Info
}
