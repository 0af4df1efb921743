/*
 * Sorts sessions newest first by comparing updatedAt with the two arguments swapped.
 */
package com.baidu.dumate.request

import com.baidu.dumate.request.SessionSidebarRepository.TypedSession

class DescendingPriorityComparator : Comparator<TypedSession> {

    override fun compare(first: TypedSession, second: TypedSession): Int {
        return compareValues(second.updatedAt, first.updatedAt)
    }
}
