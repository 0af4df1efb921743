/*
 * Builds the header maps for outgoing HTTP calls and keeps a user-editable set of debug headers in
 * SharedPrefsStore. buildHeaders assembles a new standard set on each call: bearer token,
 * timestamp, device id, request id, and optionally the directory and enterprise flag. applyHeaders
 * takes a caller's map and adds a Cookie, then the enterprise tenant fields. The debug headers
 * live as one JSON object string under a single preference key, so putCustomHeader reads the whole
 * object, changes one entry and writes the whole object back.
 */
package com.baidu.dumate.request

import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.util.DeviceIdUtil
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

/**
 * HTTP 请求头构建器。
 * 集中管理标准请求头（Authorization / Client-Request-Time / Device-Id / Request-Id /
 * Cookie）以及自定义调试请求头。
 */
object RequestHeaders {

    private const val KEY_CUSTOM_HEADERS = "key_debug_dispatch_custom_headers"

    /** 清空所有自定义调试请求头。 */
    fun clearCustomHeaders() {
        // The null first argument matches the get and put calls in getCustomHeaders and
        // saveCustomHeaders, so all three address the same stored entry.
        SharedPrefsStore.getInstance().remove(
            null, KEY_CUSTOM_HEADERS
        )
    }

    /**
     * 获取自定义调试请求头 Map（只读）。
     */
    fun getCustomHeaders(): Map<String, String> {
        val jsonStr = SharedPrefsStore.getInstance().getString(
            null, KEY_CUSTOM_HEADERS, ""
        ).orEmpty()
        // When nothing has been saved, the read returns the empty default, so no JSON parsing is
        // attempted.
        if (jsonStr.isEmpty()) return emptyMap()
        return try {
            val obj = JSONObject(jsonStr)
            // LinkedHashMap keeps the order in which the JSONObject iterator yields keys, and
            // optString returns non-string values such as numbers as their text form.
            val map = LinkedHashMap<String, String>(obj.length())
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                map[key] = obj.optString(key, "")
            }
            map
        } catch (e: Throwable) {
            emptyMap()
        }
    }

    /**
     * 生成请求 ID（UUID）。
     */
    fun generateRequestId(): String {
        // A random UUID in its 36-character hyphenated text form.
        return UUID.randomUUID().toString()
    }

    /** A fresh trace id for a chat turn (same form as a request id). */
    fun newTraceId(): String = generateRequestId()

    /**
     * 构建标准请求头。
     * 合并：Authorization / Client-Request-Time / Device-Id / Request-Id / directory。
     *
     * @param directory 目录上下文（对话类请求传）
     * @param requestId 外部传入的请求 ID；为 null 或空时自动生成
     * @return 标准请求头 Map
     */
    fun buildHeaders(
        directory: String? = null,
        requestId: String? = null
    ): Map<String, String> {
        // The map is built anew on every call, so the timestamp and generated request id differ
        // per request.
        val headers = mutableMapOf<String, String>()

        // 1. Authorization: Bearer <token>
        headers["Authorization"] = "Bearer ${AuthTokenStore.getToken()}"

        // 2. X-Dumate-Client-Request-Time: ISO 8601 格式
        val iso8601Formatter = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            Locale.US
        )
        // A new formatter is created on each call; XXX prints a colon-separated zone offset such
        // as +08:00 after the milliseconds.
        headers["X-Dumate-Client-Request-Time"] = iso8601Formatter.format(Date())

        // 3. X-Dumate-Device-Id: 设备 ID
        val cuid = DeviceIdUtil.getPrefixedCuid(
            DuMateApplication.ApplicationContextHolder.getContext()
        )
        // A missing device id still sends the header, with an empty value.
        headers["X-Dumate-Device-Id"] = cuid ?: ""

        // 4. X-Dumate-Request-Id: UUID
        headers["X-Dumate-Request-Id"] =
            requestId?.takeIf { it.isNotEmpty() } ?: generateRequestId()

        // 5. directory 上下文（对话类请求传）
        if (!directory.isNullOrEmpty()) {
            headers["x-opencode-directory"] = directory
        }

        // 6. X-Dumate-Prd-Source: enterprise（仅企业登录态追加）
        if (LoginManager.isEnterpriseLogin()) {
            headers["X-Dumate-Prd-Source"] = "enterprise"
        }

        return headers
    }

    /**
     * 保存自定义调试请求头到 SharedPreferences。
     */
    fun saveCustomHeaders(headers: Map<String, String>) {
        // Empty input deletes the key instead of storing an empty JSON object, so the next
        // getCustomHeaders returns early.
        if (headers.isEmpty()) {
            clearCustomHeaders()
            return
        }
        val obj = JSONObject()
        for ((k, v) in headers) {
            obj.put(k, v)
        }
        SharedPrefsStore.getInstance().putString(
            null, KEY_CUSTOM_HEADERS, obj.toString()
        )
    }

    /**
     * 单条添加/覆盖一个自定义请求头，name 按 trim 后的值存储。
     */
    fun putCustomHeader(name: String, value: String) {
        val trimmedName = name.trim()
        // Names that are blank after trimming are ignored without error; the value is stored
        // untrimmed, and an existing entry with the same trimmed name is overwritten.
        if (trimmedName.isEmpty()) return
        val existing = getCustomHeaders().toMutableMap()
        existing[trimmedName] = value
        saveCustomHeaders(existing)
    }

    /**
     * 追加 Cookie 请求头。
     *
     * - pp_id 取 [LoginManager.getPpId]
     * - 注入 key 固定为 `dumate_pp_id`
     *
     * @param headers 当前请求头 Map，传 null 时按空 Map 处理
     * @return 包含 Cookie 的新 Map；若 pp_id 为空则原样返回
     */
    fun addCookieHeader(headers: Map<String, String>?): Map<String, String> {
        val base = headers ?: emptyMap()
        val ppId = LoginManager.getPpId().orEmpty()
        // With no pp_id, the map is returned without being copied.
        if (ppId.isEmpty()) return base

        val cookieStr = CommonHeaders.CookieEncoder.encode(
            mapOf("dumate_pp_id" to ppId)
        )
        // Copying leaves the caller's map unchanged; any Cookie entry already present is replaced,
        // not merged.
        val copy = base.toMutableMap()
        copy["Cookie"] = cookieStr
        return copy
    }

    /**
     * 在企业登录态下追加 `X-Dumate-Enterprise-Name` / `X-Dumate-Tenant-Id`，
     * 非企业态直接返回原 Map。
     */
    fun addEnterpriseHeaders(customHeaders: Map<String, String>): Map<String, String> {
        if (!LoginManager.isEnterpriseLogin()) return customHeaders
        val deptName = EnterpriseSession.getTenantName()
        val tenantId = EnterpriseSession.getTenantId()
        val result = customHeaders.toMutableMap()
        // The tenant name is URL-encoded as UTF-8 so that non-ASCII names fit in a header value,
        // and URLEncoder turns spaces into '+'; the tenant id is sent as is.
        result["X-Dumate-Enterprise-Name"] = URLEncoder.encode(deptName, "UTF-8")
        result["X-Dumate-Tenant-Id"] = tenantId
        return result
    }

    /**
     * 快捷方法：传入一组请求头，内部追加 Cookie + 企业登录标识。
     */
    fun applyHeaders(customHeaders: Map<String, String>?): Map<String, String> {
        // The Cookie is added first and the enterprise fields second; each step copies the map
        // only when it adds entries.
        val withCookie = addCookieHeader(customHeaders)
        return addEnterpriseHeaders(withCookie)
    }
}
