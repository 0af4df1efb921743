/*
 * In SINGLE sub-mode, it keeps only the selections whose qid equals singleQid; otherwise it
 * returns all of them.
 */
package com.baidu.dumate.activity.camera

internal fun ScanState.SuccessState.selectQuestions(subMode: SolveSubMode): List<QuestionSelection> =
    if (subMode == SolveSubMode.SINGLE) selections.filter { it.qid == singleQid } else selections
