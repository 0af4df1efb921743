/*
 * Sends analytics events through the UBCManager service. logEvent packs from, page and type into
 * one JSON object. It adds source and value only when they are non-empty and nests ext under
 * "ext", then hands the object to sendEvent, which dispatches it as realtime or normal.
 */
package com.baidu.ubc

import android.text.TextUtils
import com.baidu.pyramid.runtime.service.ServiceManager
import org.json.JSONException
import org.json.JSONObject

/**
 * 设备上报
 */
object UbcEventLogger {

    @JvmStatic
    @JvmOverloads
    fun logEvent(
        from: String,
        page: String,
        type: String,
        source: String,
        value: String?,
        eventId: String,
        ext: JSONObject?,
        echo: Boolean // 是否是实时上报
    ) {
        // A JSONException from any put is printed, and no event is sent.
        val jo = JSONObject()
        try {
            jo.put("from", from)
            jo.put("page", page)
            jo.put("type", type)
            if (!TextUtils.isEmpty(source)) {
                jo.put("source", source)
            }
            if (!TextUtils.isEmpty(value)) {
                jo.put("value", value)
            }
            // ext is nested as a child object, not merged into the top level.
            ext?.let {
                jo.put("ext", it)
            }
            sendEvent(eventId, jo, echo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logExtEvent(
        from: String?,
        page: String?,
        type: String?,
        source: String?,
        eventId: String,
        ext: JSONObject?
    ) {
    }

    /**
     * The payload is modified in place: when "ext" is missing, an empty object is added before
     * sending, so a caller's object gains that key.
     */
    @JvmStatic
    @JvmOverloads
    fun sendEvent(eventId: String, ext: JSONObject?, echo: Boolean) {
        // 端上上报
        val manager = ServiceManager.getService(UBCManager.SERVICE_REFERENCE) as UBCManager
        ext?.let {
            if (!it.has("ext")) {
                try {
                    it.put("ext", JSONObject())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // When echo is true, onEvent gets an extra flag value of 128; otherwise the two-argument
        // overload is used.
        if (echo) {
            manager.onEvent(eventId, ext, 128)
        } else {
            manager.onEvent(eventId, ext)
        }
    }

}
