/*
 * Hands one merged string to the given activity's pushStreamText; callable only from a coroutine.
 */
package com.baidu.dumate.activity.debug

suspend fun pushMergedText(activity: MarkdownStreamDemoActivity, merged: String) {
    activity.pushStreamText(merged)
}
