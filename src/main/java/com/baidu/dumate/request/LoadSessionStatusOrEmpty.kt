/*
 * Calls fetchSessionStatusMap, and if it throws anything, returns an empty map so lookups by key
 * simply miss.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionStatusItemBean

internal suspend fun SessionSidebarRepository.loadSessionStatusOrEmpty(): Map<String, SessionStatusItemBean> {
    return runCatching {
        fetchSessionStatusMap()
    }.getOrElse {
        emptyMap()
    }
}
