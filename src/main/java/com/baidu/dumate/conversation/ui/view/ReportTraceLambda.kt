package com.baidu.dumate.conversation.ui.view

import com.baidu.ubc.UbcLogger

/**
 * Reports a query together with its trace id.
 */
internal object ReportTraceLambda : (String, String) -> Unit {
    /**
     * Holds no state, so one shared object serves every caller.
     */
    override fun invoke(query: String, traceId: String) {
        UbcLogger.instance.reportDialogFlowEmbeddedHtml(query, traceId)
    }
}
