/*
 * Calls fetchQuestions, and if it throws anything, returns an empty list instead of passing the
 * exception on.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.QuestionRequestBean

internal suspend fun SessionSidebarRepository.loadQuestionsOrEmpty(): List<QuestionRequestBean> {
    return runCatching {
        fetchQuestions()
    }.getOrElse {
        emptyList()
    }
}
