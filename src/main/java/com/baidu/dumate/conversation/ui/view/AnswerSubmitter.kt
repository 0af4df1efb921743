/*
 * Turns an answer callback into a ChatViewModel.answerQuestion call. It adds the session ID from
 * the QuestionAsked event captured at construction and passes the request ID, answers and index
 * through unchanged.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.ui.ChatViewModel

class AnswerSubmitter(
    private val vm: ChatViewModel,
    private val event: OpencodeEvent.QuestionAsked,
) : (String, List<List<String>>, Int) -> Unit {
    override fun invoke(
        requestID: String,
        answers: List<List<String>>,
        index: Int,
    ) {
        vm.answerQuestion(event.sessionID, requestID, answers, index)
    }
}
