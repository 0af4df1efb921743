/*
 * Serves get and set for string values kept in BridgeStorage, answering with statusCode 0 on
 * success and with 400 or 404 error payloads otherwise. Keys are trimmed before use, so " token "
 * and "token" address the same entry. A set of key boosterTaskInfo also parses the value and
 * mirrors it into BoosterTaskStore.
 */
package com.baidu.dumate.bridge

import com.baidu.dumate.store.BoosterTaskStore
import com.baidu.dumate.store.BridgeStorage
import org.json.JSONObject

/**
 * Storage bridge: gets and sets string values by key in [BridgeStorage].
 * Setting key `boosterTaskInfo` also syncs the booster task id and type into [BoosterTaskStore].
 */
internal class StorageBridge : BridgePlugin {

    override val name: String = "storage"

    override fun handle(
        method: String,
        params: JSONObject,
        callbackId: String,
        bridge: WebBridge
    ) {
        when (method) {
            "get" -> getItem(params, callbackId, bridge)
            "set" -> setItem(params, callbackId, bridge)
            else -> bridge.sendCallback(callbackId, errorResponse(404, "unknown method: $method"))
        }
    }

    /**
     * Common failure body: success false plus a numeric statusCode and the error text.
     */
    fun errorResponse(statusCode: Int, error: String): JSONObject {
        return JSONObject()
            .put("success", false)
            .put("statusCode", statusCode)
            .put("error", error)
    }

    fun getItem(params: JSONObject, callbackId: String, bridge: WebBridge) {
        val key = params.optString("key", "").trim()
        if (key.isEmpty()) {
            bridge.sendCallback(callbackId, errorResponse(400, "missing key"))
            return
        }
        // A missing key resolves as success with an empty result, so the page cannot tell it apart
        // from a stored empty string.
        bridge.resolveCallback(
            callbackId,
            JSONObject()
                .put("statusCode", 0)
                .put("result", BridgeStorage.get(key) ?: "")
        )
    }

    fun setItem(params: JSONObject, callbackId: String, bridge: WebBridge) {
        val key = params.optString("key", "").trim()
        if (key.isEmpty()) {
            bridge.sendCallback(callbackId, errorResponse(400, "missing key"))
            return
        }
        // The value is not trimmed and may be empty; it is stored as given.
        val value = params.optString("value", "")
        BridgeStorage.put(key, value)
        if (key == "boosterTaskInfo") {
            applyBoosterTask(value)
        }
        bridge.resolveCallback(callbackId, JSONObject().put("statusCode", 0))
    }

    fun applyBoosterTask(value: String) {
        // A blank value clears the booster task instead of parsing it.
        if (value.isBlank()) {
            BoosterTaskStore.clear()
            return
        }
        // Invalid JSON is swallowed by runCatching, which leaves BoosterTaskStore unchanged while
        // the raw value stays stored and the set still succeeds. Blank fields become null, e.g.
        // {"boosterTaskId":" ","boosterTaskType":"a"} updates with (null, "a").
        runCatching {
            val json = JSONObject(value)
            val id = json.optString("boosterTaskId", "")
                .takeIf { it.isNotBlank() }
            val type = json.optString("boosterTaskType", "")
                .takeIf { it.isNotBlank() }
            BoosterTaskStore.update(id, type)
        }
    }
}
