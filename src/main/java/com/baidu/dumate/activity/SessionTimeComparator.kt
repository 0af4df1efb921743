/*
 * Wraps another comparator and breaks its ties by the first bean's session update time, newest
 * first.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PersonalArtifactBean

/**
 * 排序比较器：会话时间倒序（主比较器结果相同时生效）
 */
internal class SessionTimeComparator(
    private val delegate: Comparator<Map.Entry<String?, List<PersonalArtifactBean>>>
) : Comparator<Map.Entry<String?, List<PersonalArtifactBean>>> {

    override fun compare(
        a: Map.Entry<String?, List<PersonalArtifactBean>>,
        b: Map.Entry<String?, List<PersonalArtifactBean>>
    ): Int {
        val result = delegate.compare(a, b)
        if (result != 0) return result
        // A missing time counts as 0, so such groups sort after any with a positive time.
        val aTime = a.value.first().sessionTimeUpdated ?: 0L
        val bTime = b.value.first().sessionTimeUpdated ?: 0L
        return bTime.compareTo(aTime)
    }
}
