/*
 * Holds one SessionCreateBean until run passes it to the delegate's applyNewSession.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.bean.SessionCreateBean

class SessionSaveCoroutine(
    private val delegate: H5ChatDelegate,
    private val session: SessionCreateBean
) {
    fun run() {
        delegate.applyNewSession(session)
    }
}
