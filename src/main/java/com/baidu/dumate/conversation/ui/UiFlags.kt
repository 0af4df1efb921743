/*
 * A process-wide on/off flag that stays false until set; @Volatile makes writes visible across
 * threads.
 */
package com.baidu.dumate.conversation.ui

object UiFlags {
    @Volatile
    var enabled: Boolean = false
}
