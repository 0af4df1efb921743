/*
 * Keeps the latest BorderSpan for each conversation id, up to 16 entries in insertion order, and
 * drops the oldest first. All access locks the map.
 */
package com.baidu.dumate.otel

object TurnContextCache {
    private const val MAX_ENTRIES = 16
    private val contexts = LinkedHashMap<String, BorderSpan>()

    fun get(conversationId: String?): BorderSpan? {
        if (conversationId.isNullOrEmpty()) return null
        return synchronized(contexts) { contexts[conversationId] }
    }

    fun put(conversationId: String?, context: BorderSpan) {
        if (conversationId.isNullOrEmpty()) return
        synchronized(contexts) {
            // Removing before re-adding moves an updated id to the end, so it counts as newest
            // when entries are evicted.
            contexts.remove(conversationId)
            contexts[conversationId] = context
            while (contexts.size > MAX_ENTRIES) {
                val firstKey = contexts.keys.firstOrNull() ?: break
                contexts.remove(firstKey)
            }
        }
    }

    fun clear() = synchronized(contexts) { contexts.clear() }
}
