/*
 * Holds the id of a session to open, with optional title, status, device and directory details and
 * a remote-control flag. fromTask builds one from a drawer task.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.chat.model.DrawerItem

data class SessionTarget(
    val sessionId: String,
    val title: String? = null,
    val status: DrawerItem.Task.Status? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val directory: String? = null,
    val remoteControl: Boolean = false,
) {
    companion object {
        fun fromTask(task: DrawerItem.Task, remoteControl: Boolean): SessionTarget? {
            // A null or empty sessionID returns null, so no target is ever built without a usable
            // id.
            val sid = task.sessionID?.takeIf { it.isNotEmpty() } ?: return null
            // deviceName is always left null here, and the remote-control flag comes from the
            // caller rather than from the task.
            return SessionTarget(
                sessionId = sid,
                title = task.title,
                status = task.status,
                deviceId = task.deviceId,
                deviceName = null,
                directory = task.directory,
                remoteControl = remoteControl,
            )
        }
    }
}
