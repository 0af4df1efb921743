/*
 * A second index-and-QuestionSelection callback whose empty body makes calls have no effect.
 */
package com.baidu.dumate.activity.camera

private object IndexItemNoop : (Int, QuestionSelection) -> Unit {
    override fun invoke(ignoredIndex: Int, ignoredQuestion: QuestionSelection) {
    }
}
