/*
 * Adapts the message event dispatcher's handler interface to the session store, passing every
 * event it receives to processEvent without any filtering.
 */
package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import event.MessageEventDispatcher

class EventForwarder(
    private val sessionStore: SessionStore,
) : MessageEventDispatcher.EventHandler {
    override suspend fun handle(event: OpencodeEvent) {
        sessionStore.processEvent(event)
    }
}
