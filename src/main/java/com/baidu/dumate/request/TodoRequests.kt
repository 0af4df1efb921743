package com.baidu.dumate.request

import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.google.gson.Gson

class TodoRequests {

    companion object {
        private const val TODO_PATH = "/session/:sessionID/todo"
    }

    /**
     * 获取会话的 Todo 列表。
     * [sessionId] 会拼接到 {@code /session/{sessionId}/todo} 的路径中。
     */
    suspend fun fetchSessionTodos(sessionId: String): List<TodoItemBean> {
        val url = "/session/${sessionId}/todo"
        val array = ApiClient.Instance.getWithAuthRetry(url, "SessionTodo", Array<TodoItemBean>::class.java, TODO_PATH)
        return array.toList()
    }

    /**
     * 获取 WWS 会话的 Todo 列表。
     */
    suspend fun fetchWwsTodos(cookie: String, chatId: String, account: String?): List<TodoItemBean> {
        // A null response from the client gives an empty list instead of an error.
        val json = WwsBusinessClient.getSessionTodo(cookie, chatId, account) ?: return emptyList()
        return Gson().fromJson(json, Array<TodoItemBean>::class.java).toList()
    }
}
