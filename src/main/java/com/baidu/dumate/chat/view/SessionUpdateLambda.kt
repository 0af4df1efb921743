/*
 * Sends a title update for session ssid and returns the resulting BaseBean without checking it.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.bean.BaseBean
import com.baidu.dumate.request.SessionUpdateRequest

internal suspend fun updateSessionTitle(ssid: String, input: String): BaseBean {
    return SessionUpdateRequest().updateTitle(
        sessionId = ssid,
        title = input
    )
}
