/*
 * Loads the plugin list by wrapping ApiClient's callback request in a cancellable coroutine. The
 * request carries a tag unique to this instance, so cancelling the coroutine or calling
 * removeSession cancels only this instance's requests. Signed-in users send scene=mine, and others
 * send no parameters. On code 0 the raw entries are filtered and mapped to PluginItem; any other
 * code and any transport failure resume the coroutine with an IOException.
 */
package com.baidu.dumate.request

import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.widget.PluginItem
import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 插件列表请求。
 */
class PluginListRequest {
    /**
     * A random UUID suffix keeps tags from colliding between instances, so cancelling by tag never
     * reaches another instance's calls.
     */
    private val tag = "PluginList_" + UUID.randomUUID()

    fun removeSession() {
        ApiClient.cancelByTag(tag)
    }

    /**
     * invokeOnCancellation is registered before the request is sent, so cancelling the caller
     * drops the network call through its tag.
     */
    suspend fun fetchPlugins(): List<PluginItem> = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { removeSession() }
        // Hosts.pickByEnvironment chooses between the two path forms.
        val path = Hosts.pickByEnvironment("/plugin/list", "/v1/plugins/list")
        val params = if (LoginManager.isLoggedIn()) mapOf("scene" to "mine") else emptyMap()
        ApiClient.getWithCallback(
            path = path,
            tag = tag,
            params = params,
            clazz = Response::class.java,
            callback = object : ApiClient.ResponseCallback<Response> {
                override fun onSuccess(data: Response) {
                    if (data.code == 0) {
                        // A missing result or list yields an empty list rather than an error.
                        val list = data.result?.list ?: emptyList()
                        // mapNotNull drops every entry that toPluginItem rejects, so the returned
                        // list can be shorter than the server's.
                        val plugins = list.mapNotNull { toPluginItem(it) }
                        cont.resume(plugins)
                    } else {
                        cont.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
                    }
                }

                override fun onFailure(error: String) {
                    // The failure text is passed through unchanged as the exception message.
                    cont.resumeWithException(IOException(error))
                }
            }
        )
    }

    /**
     * Returns null for a status of "disabled" in any letter case, or for a missing id. A null or
     * blank name falls back to the id, so a name of "  " with id "p1" becomes "p1". Missing
     * statistics give zero for all three counts.
     */
    private fun toPluginItem(result: PluginResult): PluginItem? {
        // pluginStatus=disabled 的插件不展示
        if (result.pluginStatus?.equals("disabled", ignoreCase = true) == true) {
            return null
        }
        val id = result.id ?: return null
        val name = result.name?.takeIf { it.isNotBlank() } ?: id
        return PluginItem(
            id = id,
            code = result.code.orEmpty(),
            name = name,
            remark = result.remark.orEmpty(),
            icon = result.icon,
            skillCount = result.statistics?.skillCount ?: 0,
            connectorCount = result.statistics?.connectorCount ?: 0,
            enabledConnectorCount = result.statistics?.enabledConnectorCount ?: 0,
            packageUrl = result.packageUrl,
            version = result.version
        )
    }

    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null,
        @SerializedName("result") val result: ResultData? = null
    )

    data class ResultData(
        @SerializedName("list") val list: List<PluginResult>? = null
    )

    data class PluginResult(
        @SerializedName("id") val id: String? = null,
        @SerializedName("code") val code: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("icon") val icon: String? = null,
        @SerializedName("remark") val remark: String? = null,
        @SerializedName("statistics") val statistics: Statistics? = null,
        @SerializedName("packageUrl") val packageUrl: String? = null,
        @SerializedName("version") val version: String? = null,
        @SerializedName("pluginStatus") val pluginStatus: String? = null
    )

    data class Statistics(
        @SerializedName("skillCount") val skillCount: Int = 0,
        @SerializedName("connectorCount") val connectorCount: Int = 0,
        @SerializedName("enabledConnectorCount") val enabledConnectorCount: Int = 0
    )

    companion object
}
