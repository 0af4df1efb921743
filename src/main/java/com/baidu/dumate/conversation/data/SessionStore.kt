package com.baidu.dumate.conversation.data

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.conversation.data.local.DispatchLocalStore
import com.baidu.dumate.conversation.data.local.TodoRepository
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.domain.Role
import com.baidu.tzeditor.base.utils.AppLogger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.StateFlow

/**
 * Matches by id only: a message that is live but already in loadedIds is never matched, whatever
 * its role or result.
 */
private data class SessionStore_UnloadedLiveFilter(private val liveById: Map<String, MessageInfo>,
                                                   private val loadedIds: HashSet<String>) {
    // Live messages that are not loaded yet; non-user messages only while they have no result.
    operator fun invoke(it: MessageInfo): Boolean =
        liveById.containsKey(it.id) && !loadedIds.contains(it.id) && (it.role == Role.USER || it.result == null)
}

private object SessionStore_MessageIdSelector {
    operator fun invoke(it: MessageInfo): String = it.id
}

private object SessionStore_MessageIdComparator : Comparator<MessageInfo> {
    /**
     * Orders ids as plain strings, so "10" sorts before "9".
     */
    override fun compare(a: MessageInfo, b: MessageInfo): Int = compareValues(a.id, b.id)
}

private object SessionStore_ContentTypeSelector {
    operator fun invoke(key: String): String =
        if (SessionStore.CoalesceKey.parse(key).isReasoning) "reasoning" else "text"
}

private object SessionStore_PartTextSelector {
    operator fun invoke(it: Part.TextPart): CharSequence = it.text
}

/**
 * Joins with no separator: "ab" and "cd" give "abcd".
 */
private object SessionStore_AppendStrings {
    operator fun invoke(a: String, b: String): String = a + b
}

private object SessionStore_JoinStrings {
    operator fun invoke(a: String, b: String): String = a + b
}

/**
 * 本地会话运行时状态中枢。
 *
 * SessionStore 维护会话内的消息与待办状态。
 */
class SessionStore(val sessionId: String, private val todoRepository: TodoRepository,
                   private val getThrottleCheck: suspend (Boolean) -> PointsQuotaBean.ModelThrottleInfo?,
                   private val uiState: StateFlow<SessionState>) {

    class AwaitThrottleInfo(private val throttleDeferred: Deferred<PointsQuotaBean.ModelThrottleInfo?>) {
        /**
         * Suspends until the deferred completes and rethrows its failure, if any.
         */
        suspend operator fun invoke(): PointsQuotaBean.ModelThrottleInfo? = throttleDeferred.await()
    }

    inner class EnableRateLimitTimer {
        suspend operator fun invoke() {
            // Every failure is logged and dropped, so callers never see an exception from the
            // throttle check.
            runCatching { getThrottleCheck(true) }.exceptionOrNull()?.let {
                AppLogger.log("SessionStore", "rate limit enableTimer failed: ${it.message}")
            }
        }
    }

    inner class CacheMessages(private val toCache: List<MessageInfo>) {
        suspend operator fun invoke() {
            DispatchLocalStore.cacheMessages(sessionId, toCache)
        }
    }

    inner class CacheCurrentMessages {
        suspend operator fun invoke() {
            // Reads uiState at call time, unlike CacheMessages, which keeps the list it was built
            // with.
            DispatchLocalStore.cacheMessages(sessionId, uiState.value.messages)
        }
    }

    inner class SaveMessages(private val messages: List<MessageInfo>) {
        suspend operator fun invoke() {
            DispatchLocalStore.cacheMessages(sessionId, messages)
        }
    }

    inner class SaveTodoProgress(private val progress: Map<String, List<TodoItemBean>>) {
        suspend operator fun invoke() {
            todoRepository.saveProgress(sessionId, progress)
        }
    }

    inner class RefreshState {
        suspend operator fun invoke() {
            refreshState()
        }
    }

    inner class SyncState {
        suspend operator fun invoke() {
            syncState()
        }
    }
}
