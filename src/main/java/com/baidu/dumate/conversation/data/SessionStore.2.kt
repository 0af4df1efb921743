package com.baidu.dumate.conversation.data

import com.baidu.dumate.conversation.data.local.DispatchLocalStore
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.domain.Role
import com.baidu.dumate.conversation.question.domain.QuestionActivityReporter
import com.baidu.dumate.conversation.question.domain.QuestionTiming
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Thin reactive store for a single active voice/text session.
 *
 * Holds the in-memory MVI [ConversationState] and the active [sessionId].
 */
@Singleton
class SessionStore
    @Inject
    constructor(private val conversationDataStore: ConversationDataStore) {
        private val mutex = Mutex()
        private val mutableState = MutableStateFlow(ConversationState())
        val state: StateFlow<ConversationState> = mutableState.asStateFlow()

        // Read once from the initial state, so later changes to the state's sessionId never change
        // the id used for loading and saving.
        private val sessionId = mutableState.value.sessionId

        // ---- MVI operations ----

        suspend fun mutate(transform: (ConversationState) -> ConversationState) {
            // The transform runs while the mutex is held, and kotlinx Mutex is not reentrant, so
            // calling another locking method of this store from it suspends forever.
            mutex.withLock {
                val next = transform(mutableState.value)
                mutableState.value = next
            }
        }

        /** Rebuilds the MVI state from the ConversationDataStore snapshot. */
        suspend fun refreshConversation() =
            mutex.withLock {
                // Collected before the state is replaced, so these are the ids shown before this
                // refresh.
                val loadedIds = mutableState.value.messages.mapTo(hashSetOf()) { it.id }
                val snapshot = conversationDataStore.getConversation(sessionId)
                // Messages end up ordered by id as strings, so "m10" sorts before "m9".
                mutableState.value =
                    mutableState.value.sessionReset(
                        snapshot.messages
                            .filter(VisibleMessageFilter)
                            .map { message ->
                                if (loadedIds.contains(message.id)) {
                                    message.copy(
                                        parts = message.parts.filterNot(NotLoadedPartFilter(loadedIds)).sortedWith(PartIdComparator),
                                    )
                                } else {
                                    message
                                }
                            }.sortedWith(compareBy(MessageIdSelector2)),
                    )
            }

        suspend fun persist() {
            mutex.withLock {
                // The mutex stays held during the disk write, so concurrent mutations wait for the
                // save.
                withContext(Dispatchers.IO) {
                    DispatchLocalStore.save(sessionId, mutableState.value.messages)
                }
            }
        }

        fun questionTimingUpdater(): QuestionActivityReporter.QuestionTimingStore = TimingUpdater()

        // ---- Persist current MVI messages to offline cache ----

        fun persistConversation() {
            // Unlike persist, this reads the state without the lock, on the caller's thread.
            conversationDataStore.save(sessionId, mutableState.value.messages)
        }

        // ---- Inner ----

        private inner class TimingUpdater : QuestionActivityReporter.QuestionTimingStore {
            override suspend fun updateTiming(requestId: String, transform: (QuestionTiming) -> QuestionTiming?) {
                mutex.withLock {
                    val current = mutableState.value
                    // Nothing happens when no timing is pending or it belongs to another request;
                    // a null from transform clears it.
                    val timing = current.questionTiming ?: return@withLock
                    if (timing.requestId != requestId) return@withLock
                    mutableState.value = current.copy(questionTiming = transform(timing))
                }
            }

            override fun modifyTiming(requestId: String, transform: (QuestionTiming) -> QuestionTiming?) {
                // If the state changed between the read and the write, the loop re-reads and
                // retries, so transform may run more than once.
                while (true) {
                    val current = mutableState.value
                    val timing = current.questionTiming
                    val next =
                        if (timing != null && timing.requestId == requestId) {
                            current.copy(questionTiming = transform(timing))
                        } else {
                            current
                        }
                    if (mutableState.compareAndSet(current, next)) return
                }
            }

            override suspend fun resetTiming(requestId: String) {
                mutex.withLock {
                    val current = mutableState.value
                    if (current.questionTiming?.requestId == requestId) {
                        mutableState.value = current.copy(questionTiming = null)
                    }
                }
                // A failed refresh is ignored.
                runCatching { refreshConversation() }
            }

            override fun current(): QuestionTiming? = mutableState.value.questionTiming
        }

        private companion object {
            val MessageIdSelector2: (MessageInfo) -> String = { it.id }
            val PartIdSelector: (Part) -> String = { it.id }
            val PartIdComparator = compareBy(PartIdSelector)
            /**
             * Drops ids starting with "local_user_" and keeps user messages plus assistant
             * messages still open or with parts.
             */
            val VisibleMessageFilter: (MessageInfo) -> Boolean = { message ->
                !message.id.startsWith("local_user_") &&
                    (
                        message.role == Role.USER ||
                            (message.role == Role.ASSISTANT && (message.completedAt == null || message.parts.isNotEmpty()))
                    )
            }

            class NotLoadedPartFilter(
                private val loadedIds: HashSet<String>,
            ) : (Part) -> Boolean {
                override fun invoke(part: Part): Boolean = part.id !in loadedIds
            }
        }
    }
