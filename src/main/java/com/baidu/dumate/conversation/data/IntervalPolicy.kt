package com.baidu.dumate.conversation.data

/**
 * 时间间隔计算策略。
 *
 * @param defaultMs 分类未配置间隔时使用的默认值
 * @param categoryOf 把 key 映射到分类
 * @param intervals 各分类对应的间隔
 */
data class IntervalPolicy<K>(
    val defaultMs: Long = 48L,
    val categoryOf: (K) -> String = { "default" },
    val intervals: Map<String, Long> = emptyMap(),
) {
    /** 取某 key 所属分类的间隔，未配置时用 defaultMs */
    fun intervalFor(key: K): Long = intervals[categoryOf(key)] ?: defaultMs
}
