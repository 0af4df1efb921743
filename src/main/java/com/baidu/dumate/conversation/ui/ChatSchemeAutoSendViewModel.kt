/*
 * Holds at most one pending Scheme auto-send payload, kept in a ViewModel so it outlives
 * configuration changes. setPending overwrites any earlier payload. takePending hands it out once
 * and clears it. Pending derives display text, an invoke-way map and deduplicated name lists from
 * its chips.
 */
package com.baidu.dumate.conversation.ui

import androidx.lifecycle.ViewModel
import com.baidu.dumate.conversation.send.PassiveAskType
import com.baidu.dumate.request.SessionPromptAsyncRequest

/** 暂存 Scheme 自动发送的待发送内容，取出后即清空。 */
internal class ChatSchemeAutoSendViewModel : ViewModel() {
    data class Chip(
        val name: String,
        val displayName: String,
        val isPlugin: Boolean,
        val invokeWay: String = ""
    )

    data class Pending(
        val query: String,
        val fileParts: List<SessionPromptAsyncRequest.FilePart>,
        val schema: String,
        val chips: List<Chip>,
        val passiveAskType: PassiveAskType?,
    ) {
        /**
         * Each chip renders as displayName then name in full-width parentheses, followed by the
         * query; chip ("a","A") with query "hi" gives "A（a）hi".
         */
        fun toDisplayText(): String = buildString {
            chips.forEach { append("${it.displayName}（${it.name}）") }
            append(query)
        }.trim()

        fun getInvokeWays(): Map<String, String> {
            val map = mutableMapOf<String, String>()
            // Per name, the first chip with a non-empty invokeWay wins and later duplicates are
            // skipped.
            chips.forEach { if (it.invokeWay.isNotEmpty() && !map.containsKey(it.name)) map[it.name] = it.invokeWay }
            return map
        }

        /** chips 中属于插件的 name */
        fun getPluginNames(): List<String> = chips.filter { it.isPlugin }.map { it.name }.distinct()

        /** chips 中属于插件的显示名 */
        fun getPluginDisplayNames(): List<String> = chips.filter { it.isPlugin }.map { it.displayName }.distinct()

        /** chips 中非插件的 name */
        fun getNonPluginNames(): List<String> = chips.filter { !it.isPlugin }.map { it.name }.distinct()
    }

    private var pending: Pending? = null

    /**
     * Read-then-clear, so a second call returns null until setPending runs again.
     */
    fun takePending(): Pending? {
        val value = pending
        pending = null
        return value
    }

    fun setPending(
        query: String,
        fileParts: List<SessionPromptAsyncRequest.FilePart>,
        schema: String,
        chips: List<Chip>,
        passiveAskType: PassiveAskType?
    ) {
        pending = Pending(query, fileParts, schema, chips, passiveAskType)
    }

    fun clear() { pending = null }
}
