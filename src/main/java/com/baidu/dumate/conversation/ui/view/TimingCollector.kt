/*
 * Receives question timing values and applies to the bottom sheet only those for this question,
 * and only while the sheet is attached.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.question.domain.QuestionTiming
import com.baidu.dumate.conversation.question.presentation.QuestionBottomSheet
import kotlinx.coroutines.flow.FlowCollector

/** Collects timing updates and applies them to the bottom sheet. */
class TimingCollector(
    private val event: OpencodeEvent.QuestionAsked,
    private val sheet: QuestionBottomSheet
) : FlowCollector<QuestionTiming?> {
    override suspend fun emit(value: QuestionTiming?) {
        // Null values, timings with another requestID, and updates while the sheet is not added
        // are ignored.
        if (value != null && value.requestId == event.requestID && sheet.isAdded) {
            sheet.applyTiming(value)
        }
    }
}
