/*
 * Syncs a session's read status to a desktop device, swallowing any exception so callers never see
 * a failure.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.chat.util.SessionReadStatusStore

/** 把本机会话已读状态同步到桌面端。协程内部捕获异常,不会向上抛 */
private suspend fun syncSessionReadStatusToDesktop(
    sessionId: String,
    readStatus: String,
    desktopDeviceId: String,
) {
    runCatching {
        SessionReadStatusStore.syncToDesktop(
            sessionId,
            readStatus,
            desktopDeviceId,
        )
    }
}
