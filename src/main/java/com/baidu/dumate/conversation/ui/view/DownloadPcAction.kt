/*
 * Click handler for an assistant block's download action: it logs a diagnostic UI event, then
 * sends an analytics click report.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import com.baidu.dumate.diagnostics.DiagnosticUiRecorder
import com.baidu.ubc.DumateUbcManager

internal val DownloadPcAction: (ConversationBlock.AssistantBlock) -> Unit =
    { block ->
        DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.CHAT_PANEL, DiagnosticUiRecorder.Target.DOWNLOAD_PC)
        val sessionId = block.messages.lastOrNull()?.sessionID ?: ""
        DumateUbcManager.reportComplexTaskDownloadClick(sessionId, block.userRequestId)
    }
