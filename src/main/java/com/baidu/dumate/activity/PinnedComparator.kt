/*
 * Sorts grouped artifacts pinned-first by each group's first bean, so every group must be
 * non-empty.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PersonalArtifactBean

/**
 * 排序比较器：会话置顶优先
 */
internal class PinnedComparator : Comparator<Map.Entry<String?, List<PersonalArtifactBean>>> {

    /**
     * Swapping the operands reverses Boolean order (false before true), putting pinned groups
     * first.
     */
    override fun compare(
        a: Map.Entry<String?, List<PersonalArtifactBean>>,
        b: Map.Entry<String?, List<PersonalArtifactBean>>
    ): Int = b.value.first().isPinned.compareTo(a.value.first().isPinned)
}
