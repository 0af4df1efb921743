/*
 * Submit callback for a question bottom sheet. It reports the answers to analytics, then launches
 * the submission in the activity's lifecycle scope. When the submission finishes, it either closes
 * the sheet or re-enables it for another try.
 */
package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.question.presentation.QuestionBottomSheet
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.launch
import org.json.JSONArray

internal class QuestionAnswerCallback(
    private val event: OpencodeEvent.QuestionAsked,
    private val invokeType: String,
    private val skill: String,
    private val userQuery: String,
    private val parentTraceId: String,
    private val act: AppCompatActivity,
    private val vm: ChatViewModel,
    private val sheet: QuestionBottomSheet,
) : (String, List<List<String>>) -> Unit {
    override fun invoke(requestID: String, answers: List<List<String>>) {
        // Answers are serialized as a JSON array of arrays, e.g. [["a"],["b","c"]] for two
        // questions; this report goes out before the submission result is known.
        DumateUbcManager.reportInvokeToolSubmit(
            sessionId = event.sessionID,
            questionId = requestID,
            messageId = event.messageID,
            callId = event.callID,
            answer = JSONArray(answers).toString(),
            invokeType = invokeType,
            skill = skill,
            userQuery = userQuery,
            parentTraceId = parentTraceId,
        )
        // lifecycleScope cancels this coroutine when the activity is destroyed, so no result
        // handling runs after that.
        act.lifecycleScope.launch {
            val result = vm.submitAnswers(event.sessionID, requestID, answers)
            // The sheet may have been closed while the request was running
            if (!sheet.isAdded) return@launch
            if (result.isSuccess) {
                ToastUtils.showText("已提交确认")
                // dismissAllowingStateLoss avoids an exception if the activity state has already
                // been saved.
                sheet.dismissAllowingStateLoss()
            } else {
                sheet.setSubmitting(false)
                ToastUtils.showText("提交失败，请重试")
            }
        }
    }
}
