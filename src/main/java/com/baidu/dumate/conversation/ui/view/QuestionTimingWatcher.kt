/*
 * Collects the session's question timing and passes each change to TimingCollector, which filters
 * it for the given question event and sheet.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.question.presentation.QuestionBottomSheet
import com.baidu.dumate.conversation.ui.ChatViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

// 把展示时机走流式更新给到bottomsheet
internal suspend fun watchQuestionTiming(
    vm: ChatViewModel,
    event: OpencodeEvent.QuestionAsked,
    sheet: QuestionBottomSheet
) {
    // distinctUntilChanged keeps an equal timing from reaching the sheet twice in a row.
    vm.sessionState
        .map { it.questionTiming }
        .distinctUntilChanged()
        .collect(TimingCollector(event, sheet))
}
