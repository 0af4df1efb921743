/*
 * Asks the server for automatic cover candidates for a bos value and turns the loosely shaped JSON
 * reply into a Result holding covers and an optional default version. fetchCovers picks the path
 * for the current environment, posts Params through ApiClient's retrying suspend call, and passes
 * the raw JsonElement to parseResponse. An envelope that is missing or not an object becomes an
 * empty Result. cancel aborts in-flight calls that share this instance's tag.
 */
package com.baidu.dumate.request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class DaziMomentCoverAutoRequest(private val tag: String = TAG) {

    data class Cover(
        val version: String,
        val bos: String,
        val `public`: String,
    )

    data class Result(
        val defaultVersion: String?,
        val covers: List<Cover>,
    )

    suspend fun fetchCovers(bos: String): Result {
        val path = Hosts.pickByEnvironment(
            "/share/square/cover/auto",
            "/v1/share/square/cover/auto",
        )
        val response = ApiClient.Instance.postBodyWithRetry(
            path = path,
            tag = tag,
            body = Params(bos),
            clazz = JsonElement::class.java,
        )
        return parseResponse(response)
    }

    // Accepts either a wrapped {"result": {...}} payload or the bare result object.
    fun parseResponse(element: JsonElement?): Result {
        val root: JsonObject = element?.takeIf { it.isJsonObject }?.asJsonObject
            ?: return Result(defaultVersion = null, covers = emptyList())
        // A result that is absent or not an object falls back to the root only when the root has
        // covers or defaultVersion, so {"code":1} yields an empty Result.
        val resultObj = root.get("result")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: if (root.has("covers") || root.has("defaultVersion")) {
                root
            } else {
                return Result(defaultVersion = null, covers = emptyList())
            }

        // Items that are not objects or that lack version or bos are dropped; a missing public
        // becomes an empty string.
        val covers = resultObj.get("covers")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { item ->
                if (!item.isJsonObject) return@mapNotNull null
                val obj = item.asJsonObject
                val version = obj.get("version")?.takeIf { !it.isJsonNull }?.asString ?: return@mapNotNull null
                val bos = obj.get("bos")?.takeIf { !it.isJsonNull }?.asString ?: return@mapNotNull null
                val publicValue = obj.get("public")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                Cover(version = version, bos = bos, `public` = publicValue)
            }.orEmpty()

        return Result(
            defaultVersion = resultObj.get("defaultVersion")?.takeIf { !it.isJsonNull }?.asString,
            covers = covers,
        )
    }

    fun cancel() {
        ApiClient.cancelByTag(tag)
    }

    data class Params(
        @SerializedName("bos")
        val bos: String,
    )

    companion object {
        private const val TAG = "DaziMomentCoverAuto"
    }
}
