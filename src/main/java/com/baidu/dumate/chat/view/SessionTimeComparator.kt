/*
 * Orders sessions newest first, because b is compared to a; updatedAt 5 sorts before updatedAt 3.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.request.SessionSidebarRepository

internal class SessionTimeComparator : Comparator<SessionSidebarRepository.TypedSession> {
    override fun compare(
        a: SessionSidebarRepository.TypedSession,
        b: SessionSidebarRepository.TypedSession
    ): Int = compareValues(b.updatedAt, a.updatedAt)
}
