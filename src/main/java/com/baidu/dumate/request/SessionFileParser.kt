/*
 * Converts a session file-list JSON response into SessionFileBean objects, accepting several
 * response shapes and field spellings. parseFileList first finds the array, then skips unusable
 * entries and reads each field through firstString and firstLong. Those two helpers try
 * alternative key names in order and return the first usable value.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionFileBean
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * 会话文件列表返回 JsonArray 的解析。
 */
class SessionFileParser {

    companion object {

        fun parseFileList(element: JsonElement?): List<SessionFileBean> {
            if (element == null || element.isJsonNull) return emptyList()
            // Accepts a bare array, or an object holding "items" or, failing that, "artifacts"; an
            // object with neither gives an empty list, and a primitive returns early.
            val array: JsonArray = when {
                element.isJsonArray -> element.asJsonArray
                element.isJsonObject -> {
                    val obj = element.asJsonObject
                    val items = obj.get("items")
                    val artifacts = obj.get("artifacts")
                    when {
                        items != null && items.isJsonArray -> items.asJsonArray
                        artifacts != null && artifacts.isJsonArray -> artifacts.asJsonArray
                        else -> JsonArray()
                    }
                }
                else -> return emptyList()
            }
            val list = ArrayList<SessionFileBean>(array.size())
            for (node in array) {
                if (!node.isJsonObject) continue
                val obj = node.asJsonObject
                val path = obj.firstString("path", "file_path", "relativePath")
                // Entries without a non-blank path under any of the three key names are dropped;
                // every other field may be null.
                if (path.isNullOrBlank()) continue
                list.add(
                    SessionFileBean(
                        obj.firstString("id", "artifactID", "artifactId"),
                        obj.firstString("name", "filename"),
                        path,
                        obj.firstLong("size", "file_size"),
                        obj.firstLong("updatedAt", "updated_at", "timeUpdated"),
                        obj.firstString("downloadUrl", "download_url"),
                        obj.firstString("previewUrl", "preview_url")
                    )
                )
            }
            return list
        }

        fun JsonObject.firstString(vararg keys: String): String? {
            for (key in keys) {
                val element = get(key)
                if (element == null || element.isJsonNull) continue
                // asString fails on nested objects and arrays, and runCatching turns that failure
                // into a skip; blank strings also fall through to the next key, so
                // {"name":"","filename":"a.txt"} yields "a.txt".
                val value = runCatching { element.asString }.getOrNull()
                if (!value.isNullOrBlank()) return value
            }
            return null
        }

        fun JsonObject.firstLong(vararg keys: String): Long? {
            for (key in keys) {
                val element = get(key)
                if (element == null || element.isJsonNull) continue
                // The return inside runCatching exits firstLong with the first value that converts
                // to a long; a failed conversion moves on to the next key, so
                // {"size":"abc","file_size":42} yields 42.
                runCatching { return element.asLong }
            }
            return null
        }
    }
}
