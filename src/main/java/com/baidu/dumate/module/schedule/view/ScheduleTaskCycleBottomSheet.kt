package com.baidu.dumate.module.schedule.view

/**
 * 定时任务的重复周期选择。这里只有创建表单与 cron 转换共用的周期类型和间隔单位；
 * 选择面板由创建页（ScheduleTaskCreateFragment）打开，经 CycleTypeSelectedCallback /
 * IntervalUnitSelectedCallback 把选择交给 ScheduleTaskCreateView。
 */
class ScheduleTaskCycleBottomSheet {

    /** valueLabel 是表单「重复」一行显示的文字 */
    enum class CycleType(val valueLabel: String) {
        FixedInterval("固定间隔"),
        Hourly("每小时"),
        Daily("每天"),
        Weekly("每周"),
        Monthly("每月"),
    }

    /** label 接在间隔数值之后显示，如「30分钟」 */
    enum class IntervalUnit(val label: String) {
        Minute("分钟"),
        Hour("小时"),
    }
}
