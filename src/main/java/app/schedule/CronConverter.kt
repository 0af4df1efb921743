/*
 * Converts schedule form choices to five-field cron strings and parses such strings back into a
 * cycle type with hour, minute, weekdays, dates or interval. Form weekdays run 1..7, with 7
 * written as cron 0 and read back as 7. An interval of whole hours is written as an hour step and
 * parses back to the same number of minutes.
 */
package app.schedule

import com.baidu.dumate.module.schedule.view.ScheduleTaskCycleBottomSheet.CycleType
import java.util.Calendar

object CronConverter {

    /**
     * Fields that the cycle type does not use keep their defaults; for example, a Daily parse
     * leaves intervalMinutes at 30.
     */
    data class ParsedCron(
        val cycleType: CycleType,
        val hour: Int = 8,
        val minute: Int = 0,
        val weekdays: List<Int> = emptyList(),
        val dates: List<Int> = emptyList(),
        val intervalMinutes: Int = 30,
    )

    fun toCronExpression(form: ScheduleCreateForm): String {
        return when (form.cycleType) {
            CycleType.FixedInterval -> {
                val interval = form.intervalMinutes.coerceAtLeast(1)
                when {
                    interval % 60 == 0 -> "0 */${interval / 60} * * *"
                    else -> "*/$interval * * * *"
                }
            }

            CycleType.Hourly -> "0 * * * *"
            CycleType.Daily -> "${form.minute} ${form.hour} * * *"
            CycleType.Weekly -> {
                // Example: weekdays [7, 1, 3, 1] map to 0,1,3,1, become 0,1,3 after distinct, then
                // 1,3,0 after sorting, giving "1,3,0". An empty list falls back to 0.
                val weekdays = form.weekdays
                    .map { it.coerceIn(1, 7).toCronWeekday() }
                    .distinct()
                    .sortedWith(WeekdayComparator)
                val weekdayField = weekdays.joinToString(",")
                "${form.minute} ${form.hour} * * ${weekdayField.ifEmpty { "0" }}"
            }

            CycleType.Monthly -> {
                // Days are clamped to 1..31 without checking the month's length, and an empty list
                // falls back to day 1.
                val dateField = form.dates
                    .map { it.coerceIn(1, 31) }
                    .distinct()
                    .sorted()
                    .joinToString(",")
                "${form.minute} ${form.hour} ${dateField.ifEmpty { "1" }} * *"
            }
        }
    }

    /**
     * Returns 0 for other cycle types. Otherwise it returns the next moment at the form's clamped
     * hour and minute: today if that is strictly after now, else tomorrow.
     */
    fun nextFixedIntervalRun(form: ScheduleCreateForm): Long {
        if (form.cycleType != CycleType.FixedInterval) return 0L
        val now = System.currentTimeMillis()
        return Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, form.hour.coerceIn(0, 23))
            set(Calendar.MINUTE, form.minute.coerceIn(0, 59))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            if (timeInMillis <= now) add(Calendar.DAY_OF_YEAR, 1)
        }.timeInMillis
    }

    fun parseCron(cronExpr: String): ParsedCron? {
        // Splitting on single spaces and dropping empty pieces tolerates repeated spaces but not
        // tabs.
        val parts = cronExpr.trim().split(' ').filter { it.isNotEmpty() }
        if (parts.size != 5) return null

        val minute = parts[0]
        val hour = parts[1]
        val day = parts[2]
        val month = parts[3]
        val week = parts[4]

        if (minute.startsWith("*/") && hour == "*" && day == "*" && month == "*" && week == "*") {
            return ParsedCron(
                cycleType = CycleType.FixedInterval,
                intervalMinutes = minute.removePrefix("*/").toIntOrNull() ?: return null,
            )
        }

        if (minute == "0" && hour.startsWith("*/") && day == "*" && month == "*" && week == "*") {
            return ParsedCron(
                cycleType = CycleType.FixedInterval,
                intervalMinutes = hour.removePrefix("*/").toIntOrNull()?.times(60) ?: return null,
            )
        }

        if (minute == "*" && hour == "*" && day == "*" && month == "*" && week == "*") {
            return ParsedCron(cycleType = CycleType.FixedInterval, intervalMinutes = 1)
        }

        if (minute == "0" && hour == "*" && day == "*" && month == "*" && week == "*") {
            return ParsedCron(cycleType = CycleType.Hourly)
        }

        // From here on, minute and hour must be plain integers, so ranges or steps yield null; the
        // values are not range-checked.
        val minuteValue = minute.toIntOrNull() ?: return null
        val hourValue = hour.toIntOrNull() ?: return null

        if (day == "*" && month == "*" && week == "*") {
            return ParsedCron(cycleType = CycleType.Daily, hour = hourValue, minute = minuteValue)
        }

        // Example: "30 9 * * 0,7,2" gives weekdays [2, 7]. A field with no usable numbers returns
        // null.
        if (day == "*" && month == "*" && week != "*") {
            val weekdays = week.split(",")
                .mapNotNull { it.toIntOrNull()?.normalizeWeekday() }
                .distinct()
                .sorted()
            if (weekdays.isEmpty()) return null
            return ParsedCron(cycleType = CycleType.Weekly, hour = hourValue, minute = minuteValue, weekdays = weekdays)
        }

        // Dates are kept as written, with no clamping or de-duplication, unlike in
        // toCronExpression.
        if (month == "*" && week == "*" && day != "*") {
            val dates = day.split(",").mapNotNull { it.toIntOrNull() }
            if (dates.isEmpty()) return null
            return ParsedCron(cycleType = CycleType.Monthly, hour = hourValue, minute = minuteValue, dates = dates.sorted())
        }

        return null
    }

    /**
     * A positive time gives its own hour and minute. Zero or a negative time gives the next whole
     * hour, so 14:37 yields (15, 0) and 23:37 yields (0, 0).
     */
    fun hourAndMinuteOf(timeMillis: Long): Pair<Int, Int> {
        val calendar = Calendar.getInstance()
        if (timeMillis > 0) {
            calendar.timeInMillis = timeMillis
            return calendar.get(Calendar.HOUR_OF_DAY) to calendar.get(Calendar.MINUTE)
        }
        calendar.add(Calendar.HOUR_OF_DAY, 1)
        return calendar.get(Calendar.HOUR_OF_DAY) to 0
    }

    // Form weekday 7 is written as cron's 0.
    fun Int.toCronWeekday(): Int = if (coerceIn(1, 7) == 7) 0 else this

    // Cron weekday 0 or 7 becomes the form's 7; values outside 0..7 are dropped.
    fun Int.normalizeWeekday(): Int? = when (this) {
        in 1..6 -> this
        7, 0 -> 7
        else -> null
    }

    // Sorts weekday 0 as if it were 7, so it comes last.
    private object WeekdayComparator : Comparator<Int> {
        override fun compare(a: Int, b: Int): Int {
            val aa = if (a == 0) 7 else a
            val bb = if (b == 0) 7 else b
            return aa.compareTo(bb)
        }
    }
}
