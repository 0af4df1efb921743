/*
 * Labels a millisecond timestamp against now in the device time zone: HH:mm for the same day, a
 * yesterday prefix for the day before, and MM-dd HH:mm otherwise, including future days.
 */
package com.baidu.dumate.project

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateLabelFormatter {
    fun formatTime(timestamp: Long, now: Long = System.currentTimeMillis()): String {
        if (timestamp <= 0L) return ""

        val target = Calendar.getInstance().apply { timeInMillis = timestamp }
        val current = Calendar.getInstance().apply { timeInMillis = now }
        val yesterday = current.clone() as Calendar
        // add rolls across months and years, so on Jan 1 yesterday becomes Dec 31 of the prior
        // year; isSameDay still matches it because it compares YEAR too.
        yesterday.add(Calendar.DAY_OF_YEAR, -1)

        val pattern = when {
            isSameDay(target, current) -> "HH:mm"
            isSameDay(target, yesterday) -> "'昨天' HH:mm"
            else -> "MM-dd HH:mm"
        }
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(timestamp))
    }

    fun isSameDay(left: Calendar, right: Calendar): Boolean {
        return left.get(Calendar.ERA) == right.get(Calendar.ERA)
            && left.get(Calendar.YEAR) == right.get(Calendar.YEAR)
            && left.get(Calendar.DAY_OF_YEAR) == right.get(Calendar.DAY_OF_YEAR)
    }
}
