package com.baidu.dumate.conversation.data

/**
 * Each run relays events again, so two concurrent runs emit duplicates.
 */
class CollectEventsLambda(
    private val sessionStore: SessionStore,
    private val workspace: WorkspaceStore,
) {
    // Shared flows never complete, so this collects until cancelled.
    suspend operator fun invoke(): Nothing =
        sessionStore.events.collect(EventCollector(workspace))
}
