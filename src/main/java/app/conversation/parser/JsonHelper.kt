package app.conversation.parser

import org.json.JSONObject

object JsonHelper {

    /** The string at [key], or null when the key is missing or holds JSON null. */
    fun optStringOrNull(obj: JSONObject, key: String): String? =
        if (!obj.has(key) || obj.isNull(key)) null else obj.optString(key)
}
