/*
 * Loads a session's messages either from the REST API, through a paginated query, or from a remote
 * gateway keyed by workspace, and maps the raw MessageWrapper entries into MessageInfo.
 * fetchMessageInfos calls fetchSessionPage and keeps only its items. Network calls run on the
 * caller's context, while the conversion switches to the Default dispatcher.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionMessagesBean
import com.baidu.dumate.bean.SessionMessagesPagedBean
import com.baidu.dumate.bean.MessageWrapper
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 会话消息获取器：从 REST API 拉取会话消息列表并转换为 MessageInfo 列表。
 */
internal class SessionMessageFetcher {

    // ── REST API 读取 ──────────────────────────

    /**
     * 从 REST API 获取指定会话的消息列表并转换为 MessageInfo 列表（suspend，转换在 Default 调度器执行）
     */
    suspend fun fetchMessageInfos(
        sessionId: String,
        limit: Int?,
        directory: String?
    ): List<MessageInfo> {
        return fetchSessionPage(
            sessionId = sessionId,
            limit = limit,
            directory = directory
        ).items
    }

    suspend fun fetchSessionPage(
        sessionId: String,
        limit: Int? = null,
        before: String? = null,
        directory: String? = null
    ): PagedMessages {
        // Without a limit the request asks for 140 messages. paginated=true is always sent, while
        // before and directory are added only when non-empty.
        val resolvedLimit = limit ?: 140
        val params = buildList {
            // Values are URL-encoded as UTF-8, so a session id like "a b" is sent as "a+b".
            add("sessionID=${java.net.URLEncoder.encode(sessionId, "UTF-8")}")
            add("limit=$resolvedLimit")
            add("paginated=true")
            if (!before.isNullOrEmpty()) {
                add("before=${java.net.URLEncoder.encode(before, "UTF-8")}")
            }
            if (!directory.isNullOrEmpty()) {
                add("directory=${java.net.URLEncoder.encode(directory, "UTF-8")}")
            }
        }.joinToString("&")
        val body = "/session/messages"
        // The path is chosen by environment between /session/messages and /v1/session/messages,
        // and the query string is then appended.
        val url = Hosts.pickByEnvironment(
            body,
            "/v1$body"
        ) + "?$params"
        val resp = DuMateApiClient.getBodyWithRetry(url, "SessionMessages", SessionMessagesPagedBean::class.java)
        // A non-zero business code is raised as an IOException instead of returning an empty page.
        if (resp.code != 0) {
            throw java.io.IOException("fetchSessionMessages failed: code=${resp.code} msg=${resp.message}")
        }
        val result = resp.result
        // A null result yields an empty page with hasMore false, and wrappers that convert to null
        // are dropped.
        return withContext(Dispatchers.Default) {
            PagedMessages(
                items = result?.messages?.mapNotNull { it.toMessageInfo() } ?: emptyList(),
                hasMore = result?.hasMore == true,
                nextCursor = result?.nextCursor
            )
        }
    }

    // ── 远程读取 ────────────────────────

    /**
     * 从远端网关获取指定会话的消息列表并转换为 MessageInfo 列表（suspend，转换在 Default 调度器执行）
     */
    suspend fun fetchRemoteMessages(
        sessionId: String,
        workspaceId: String,
        limit: Int?,
        directory: String?
    ): List<MessageInfo> {
        // A null gateway response returns an empty list rather than an error.
        val json = WwsBusinessClient.getSessionMessages(
            nodeId = workspaceId,
            sessionId = sessionId,
            limit = limit,
            dir = directory
        ) ?: return emptyList()
        val wrappers = parseMessages(json)
        return withContext(Dispatchers.Default) {
            wrappers.mapNotNull { it.toMessageInfo() }
        }
    }

    fun parseMessages(json: String): List<MessageWrapper> {
        // Gateway bodies may be a bare JSON array or a code/result envelope. Leading whitespace is
        // skipped before the check, so " [..]" still parses as a list.
        return if (json.trimStart().startsWith("[")) {
            val type = object : TypeToken<List<MessageWrapper>>() {}.type
            gson.fromJson(json, type) as List<MessageWrapper>? ?: emptyList()
        } else {
            val resp = gson.fromJson(json, SessionMessagesBean::class.java)
            // Envelope errors are logged and then thrown, while a successful envelope with a null
            // result gives an empty list.
            if (resp.code != 0) {
                AppLogger.logError("SessionMessages", "fetchSessionMessages failed: code=${resp.code} msg=${resp.message}")
                throw java.io.IOException("fetchSessionMessages failed: code=${resp.code} msg=${resp.message}")
            }
            resp.result ?: emptyList()
        }
    }

    companion object {
        private val gson = Gson()
    }
}
