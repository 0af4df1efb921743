/*
 * Fetches background image entries from an environment-selected endpoint and flattens them into
 * one list of image items. fetchBgImages retrieves the raw JSON with retry, takes its "result"
 * object, and passes it to parseImages once per key, so horizontal entries come before vertical
 * ones.
 */
package com.baidu.dumate.request

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class MomentBgImageRequest {

    suspend fun fetchBgImages(): List<DaziMomentPrefillRequest.ImageItem> {
        val url = Hosts.pickByEnvironment(
            "/share/square/bgimg",
            "/v1/share/square/bgimg"
        )
        val rawBody = DuMateApiClient.Instance.getBodyWithRetry(
            url, "DaziMomentBgImages", JsonElement::class.java
        )
        val result = rawBody.asJsonObject.get("result")
        // A missing or non-object "result" gives an empty list instead of an error.
        if (result == null || !result.isJsonObject) return emptyList()
        val resultObj = result.asJsonObject

        return parseImages(resultObj, "horizontal") + parseImages(resultObj, "vertical")
    }

    fun parseImages(json: JsonObject, key: String): List<DaziMomentPrefillRequest.ImageItem> {
        val arr = json[key] ?: return emptyList()
        if (!arr.isJsonArray) return emptyList()
        return arr.asJsonArray.mapNotNull {
            if (!it.isJsonObject) return@mapNotNull null
            val obj = it.asJsonObject
            // Entries without a non-null "bos" string are dropped, a missing "public" becomes an
            // empty string, and each item records the key it was read from.
            val bos = obj.get("bos")?.takeIf { it.isJsonNull.not() }?.asString ?: return@mapNotNull null
            val pub = obj.get("public")?.takeIf { it.isJsonNull.not() }?.asString ?: ""
            DaziMomentPrefillRequest.ImageItem(bos, pub, key)
        }
    }

    companion object
}
