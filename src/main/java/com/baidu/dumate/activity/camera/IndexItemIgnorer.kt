/*
 * Callback for an index and a QuestionSelection that ignores both and does nothing.
 */
package com.baidu.dumate.activity.camera

private object IndexItemIgnorer : (Int, QuestionSelection) -> Unit {
    override fun invoke(ignoredIndex: Int, ignoredQuestion: QuestionSelection) {
    }
}
