/*
 * Five session states; declaration order fixes each constant's ordinal.
 */
package com.baidu.dumate.conversation.data

enum class SessionStatus {
    IDLE,
    CONNECTING,
    RUNNING,
    PREPARING,
    ERROR
}
