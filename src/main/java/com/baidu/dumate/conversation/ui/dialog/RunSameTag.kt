/*
 * Row badge: NONE hides the tag view, the others show a fixed label.
 */
package com.baidu.dumate.conversation.ui.dialog

enum class RunSameTag {
    NONE,
    CUSTOM,
    OFFICIAL,
}
