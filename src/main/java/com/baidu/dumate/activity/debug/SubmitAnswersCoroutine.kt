/*
 * Submits the user's answers to a question event through the view model, then either closes the
 * sheet with a success toast or re-enables it with a failure toast.
 */
package com.baidu.dumate.activity.debug

import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.question.presentation.QuestionBottomSheet
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.launch

fun NativeChatTestActivity.submitAnswersCoroutine(
    event: OpencodeEvent.QuestionAsked,
    requestId: String,
    answers: List<List<String>>,
    sheet: QuestionBottomSheet
) = lifecycleScope.launch {
        val result: Result<Unit> = chatViewModel.submitAnswers(
            sessionId = event.sessionId,
            requestId = requestId,
            answers = answers
        )
        // The sheet may have been removed while the request ran, so no UI work is done on it then.
        if (!sheet.isAdded) {
            return@launch
        }
        if (result.isSuccess) {
            ToastUtils.show("已提交确认")
            sheet.dismissAllowingStateLoss()
        } else {
            sheet.setSubmitting(false)
            ToastUtils.show("提交失败，请重试")
        }
    }
