/*
 * Keeps bridge key/value strings in a process-wide concurrent map and writes through to
 * SharedPrefsStore only for the pcGuideDismissedFiles key, so every other key is lost when the
 * process ends. get checks the map first and, only for that key, reloads the stored value under
 * its storageKey and caches it. put and remove update the map before touching storage.
 */
package com.baidu.dumate.store

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object BridgeStorage {
    private val cache = ConcurrentHashMap<String, String>()

    private const val STORE_ID = "app_user_logic"
    // 唯一需要持久化的键，其余仅存内存缓存
    private const val PERSISTED_PC_GUIDE_DISMISSED_FILES = "pcGuideDismissedFiles"

    fun storageKey(key: String): String = "bridge.storage.$key"

    fun get(key: String): String? {
        cache[key]?.let { return it }
        // 缓存未命中时从持久化存储回填（仅白名单键落盘，其余仅存内存缓存）
        return when (key) {
            PERSISTED_PC_GUIDE_DISMISSED_FILES -> SharedPrefsStore.getInstance().decodeStringOrNull(
                STORE_ID,
                storageKey(key)
            )?.also { cache[key] = it }

            else -> null
        }
    }

    fun put(key: String, value: String) {
        cache[key] = value
        // 白名单键同步落盘
        if (key == PERSISTED_PC_GUIDE_DISMISSED_FILES) {
            SharedPrefsStore.getInstance().encodeString(STORE_ID, storageKey(key), value)
        }
    }

    fun remove(key: String) {
        cache.remove(key)
        if (key == PERSISTED_PC_GUIDE_DISMISSED_FILES) {
            SharedPrefsStore.getInstance().removeValue(STORE_ID, storageKey(key))
        }
    }

    // 以 JSON {"boostTaskId","boostTaskType"} 存入 "boosterTaskInfo"；两者皆空时移除
    fun saveBoosterTask(taskId: String?, taskType: String?) {
        // Null or blank inputs become empty strings, e.g. (" ", "x") stores
        // {"boostTaskId":"","boostTaskType":"x"}, while (null, "") removes the entry.
        val id = taskId?.takeIf { it.isNotBlank() } ?: ""
        val type = taskType?.takeIf { it.isNotBlank() } ?: ""
        if (id.isEmpty() && type.isEmpty()) {
            remove("boosterTaskInfo")
            return
        }
        put("boosterTaskInfo", JSONObject().put("boostTaskId", id).put("boostTaskType", type).toString())
    }
}
