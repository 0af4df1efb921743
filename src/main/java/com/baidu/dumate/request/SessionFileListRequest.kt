/*
 * Fetches a session's file list from the server and polls until the list is non-empty or the
 * attempts run out. fetchFilesWithRetry calls fetchFiles repeatedly; fetchFiles builds the query
 * URL, requests it through ApiClient under a fixed cancel tag, and passes the body to
 * SessionFileParser. cancelFileList cancels in-flight calls by that same tag.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionFileBean
import com.google.gson.JsonElement
import java.net.URLEncoder
import kotlinx.coroutines.delay

/**
 * 会话文件列表请求。
 */
class SessionFileListRequest {

    companion object {
        private const val TAG_CANCEL = "SessionFileList"
    }

    /**
     * 加载 sessionId 对应的文件列表，结果为空时最多请求 [retryCount] 次，每次间隔 1 秒。
     * @param directory 目录上下文，非空时随请求下发。
     */
    suspend fun fetchFilesWithRetry(
        sessionId: String,
        directory: String? = null,
        retryCount: Int = 30
    ): List<SessionFileBean> {
        var files = emptyList<SessionFileBean>()
        // The 1-second delay comes only between attempts, so the default of 30 attempts waits at
        // most about 29 seconds; a retryCount of zero or less returns an empty list without making
        // a request.
        for (attempt in 0 until retryCount) {
            files = fetchFiles(sessionId, directory)
            if (files.isNotEmpty()) break
            if (attempt < retryCount - 1) delay(1000)
        }
        return files
    }

    fun cancelFileList() {
        ApiClient.cancelByTag(TAG_CANCEL)
    }

    /**
     * 拉取会话附件文件列表；返回为对象且含 result 字段时解析 result。
     */
    private suspend fun fetchFiles(sessionId: String, directory: String?): List<SessionFileBean> {
        val encodedSessionId = URLEncoder.encode(sessionId, "UTF-8")
        val url = buildString {
            append("session/file/list")
            append("?sessionID=")
            append(encodedSessionId)
            // An empty directory is left out of the query entirely, not sent as an empty
            // parameter.
            val dir = directory?.takeIf { it.isNotEmpty() }
            if (!dir.isNullOrEmpty()) {
                append("&directory=")
                append(URLEncoder.encode(dir, "UTF-8"))
            }
        }
        val root = ApiClient.Instance.getBodyWithRetry(url, TAG_CANCEL, JsonElement::class.java)
        // The parser receives the "result" field when the body is an object that has one;
        // otherwise it receives the whole body.
        val resultNode = root.takeIf { it.isJsonObject }?.asJsonObject?.get("result") ?: root
        return SessionFileParser.parseFileList(resultNode)
    }
}
