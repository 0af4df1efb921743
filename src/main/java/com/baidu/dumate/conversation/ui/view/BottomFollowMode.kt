/*
 * Module-internal enum with two constants, STREAMING and VIEWPORT_RESIZE.
 */
package com.baidu.dumate.conversation.ui.view

internal enum class BottomFollowMode {
    STREAMING,
    VIEWPORT_RESIZE
}
