package com.baidu.dumate.conversation.data.local

import android.content.Context
import com.baidu.dumate.bean.TodoItemBean
import com.baidu.dumate.store.UserPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 待办仓储 —— 按 sessionKey 把 key → 待办列表 的映射以全量 JSON 形式存入 [UserPreferences]。
 */
class TodoRepository private constructor(
    context: Context
) {
    private val userPreferences: UserPreferences = UserPreferences.getInstance(context)
    private val gson = Gson()
    private val mapType: Type = object : TypeToken<Map<String, List<TodoItemBean>>>() {}.type

    /** 读出 sessionKey 下保存的映射；sessionKey 为空、无数据或解析失败时返回空 Map。 */
    suspend fun loadTodos(sessionKey: String): Map<String, List<TodoItemBean>> {
        if (sessionKey.isEmpty()) return emptyMap()
        val raw = userPreferences.getTodoProgress(sessionKey) ?: return emptyMap()
        // Malformed JSON is swallowed here; Gson's null result for empty input falls back to an
        // empty map.
        return runCatching {
            gson.fromJson<Map<String, List<TodoItemBean>>>(raw, mapType) ?: emptyMap()
        }.getOrDefault(emptyMap())
    }

    /** 落盘：将 sessionKey 的全部数据一次性写回；sessionKey 为空时不做任何事。 */
    suspend fun saveTodos(
        sessionKey: String,
        data: Map<String, List<TodoItemBean>>
    ) {
        if (sessionKey.isEmpty()) return
        val raw = gson.toJson(data)
        userPreferences.setTodoProgress(sessionKey, raw)
    }

    companion object {
        @Volatile
        private var INSTANCE: TodoRepository? = null

        /**
         * Double-checked locking on the volatile field; only the application context is kept.
         */
        fun getOrCreate(context: Context): TodoRepository = INSTANCE ?: synchronized(this) {
            INSTANCE ?: TodoRepository(context.applicationContext).also { INSTANCE = it }
        }
    }
}
