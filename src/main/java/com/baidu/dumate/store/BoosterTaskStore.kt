/*
 * Keeps an optional task id and task type in memory, mirrors them to BridgeStorage, and persists
 * both as one JSON string under a single shared-preferences key. Blank values are turned into
 * null. load restores both fields from that JSON without writing it back. save writes an empty
 * string when both fields are unset.
 */
package com.baidu.dumate.store

import org.json.JSONObject

object BoosterTaskStore {
    private const val prefsName = "app_user_logic"
    @Volatile
    private var taskId: String? = null
    @Volatile
    private var taskType: String? = null

    fun getTaskId(): String? = taskId
    fun getTaskType(): String? = taskType

    fun update(taskId: String?, taskType: String?) {
        // A blank or whitespace-only argument is stored as null, so update("", " ") leaves both
        // fields unset and save then writes an empty string.
        this.taskId = taskId?.takeIf { it.isNotBlank() }
        this.taskType = taskType?.takeIf { it.isNotBlank() }
        BridgeStorage.saveBoosterTask(this.taskId, this.taskType)
        save()
    }

    fun load() {
        val prefs = SharedPrefsStore.getInstance()
        val raw = prefs.getString(prefsName, "key_booster_task_info", "") ?: ""
        if (raw.isNullOrBlank()) return
        // Malformed JSON is swallowed, so the in-memory fields and BridgeStorage keep whatever
        // they held before the call.
        try {
            val obj = JSONObject(raw)
            val loadedId = obj.optString("boostTaskId", "").takeIf { it.isNotBlank() }
            val loadedType = obj.optString("boostTaskType", "").takeIf { it.isNotBlank() }
            // Update both local vars and BridgeStorage
            this.taskId = loadedId
            this.taskType = loadedType
            BridgeStorage.saveBoosterTask(loadedId, loadedType)
        } catch (_: Throwable) { }
    }

    fun save() {
        val prefs = SharedPrefsStore.getInstance()
        if (taskId.isNullOrBlank() && taskType.isNullOrBlank()) {
            prefs.put(prefsName, "key_booster_task_info", "")
        } else {
            val json = JSONObject()
                .put("boostTaskId", taskId ?: "")
                .put("boostTaskType", taskType ?: "")
                .toString()
            prefs.put(prefsName, "key_booster_task_info", json)
        }
    }

    fun clear() {
        this.taskId = null
        this.taskType = null
        BridgeStorage.remove("boosterTaskInfo")
        save()
    }
}
