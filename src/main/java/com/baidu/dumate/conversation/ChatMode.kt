/*
 * Two chat modes, WEBVIEW and NATIVE, as plain constants.
 */
package com.baidu.dumate.conversation

enum class ChatMode {
    WEBVIEW,
    NATIVE
}
