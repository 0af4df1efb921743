/*
 * Two chat scenes, CLOUD and REMOTE_CONTROL, with no attached data.
 */
package com.baidu.dumate.conversation

enum class ChatScene {
    CLOUD,
    REMOTE_CONTROL
}
