/*
 * Produces response text with a top-level code field from raw server bodies. It parses the body
 * with Gson's JsonParser and rebuilds it as a JsonObject, and returns the input string itself
 * whenever it cannot or need not change it.
 */
package com.baidu.dumate.request

import com.baidu.dumate.login.LoginManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 统一处理服务端 JSON 响应格式
 */
object ResponseNormalizer {

    /**
     * 标准化响应体
     * - 空响应 -> {"code":0}
     * - 数组或基本类型 -> {"code":0, "result": ...}
     * - 字典有 code 字段 -> 原样返回
     * - 字典无 code -> 补 code:0, result 字段处理
     *
     * 仅在用户已登录时执行，未登录直接返回原始数据。
     * 解析失败时保留原始响应。
     */
    fun normalizeBody(body: String): String {
        // 仅登录用户应用标准化逻辑，未登录保留原始数据
        if (!LoginManager.isLoggedIn()) return body

        // Surrounding whitespace is ignored, so " null " also yields {"code":0}.
        if (body.isBlank() || body.trim() == "null") return """{"code":0}"""

        // 解析 JSON
        val element = try {
            JsonParser().parse(body)
        } catch (e: Throwable) {
            return body
        }
        if (element == null) return body
        if (element.isJsonNull) return """{"code":0}"""

        // 数组或基本类型 -> 包裹
        if (element.isJsonArray || element.isJsonPrimitive) {
            val wrapper = JsonObject()
            wrapper.addProperty("code", 0)
            wrapper.add("result", element)
            return wrapper.toString()
        }

        // 字典
        val obj = element.takeIf { it.isJsonObject }?.asJsonObject
            ?: return body

        if (obj.has("code")) return body

        // 补 code
        val merged = JsonObject()
        merged.addProperty("code", 0)

        val result = obj.get("result")
        // If result is an array, all original fields are copied next to code:0, e.g.
        // {"result":[1]} becomes {"code":0,"result":[1]}. Otherwise the whole object is nested,
        // e.g. {"a":1} becomes {"code":0,"result":{"a":1}}.
        if (result != null && result.isJsonArray) {
            for (entry in obj.entrySet()) {
                merged.add(entry.key, entry.value)
            }
        } else {
            merged.add("result", obj)
        }

        return merged.toString()
    }
}
