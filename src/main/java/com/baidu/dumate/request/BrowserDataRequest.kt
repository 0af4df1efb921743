/*
 * Wraps the browser-data endpoints: clearing stored data, and reading or updating the persist
 * setting. Each call picks its path through Hosts.pickByEnvironment and sends under the shared tag
 * "BrowserData", which lets clearBrowserData cancel any of them still in flight. A null reply or a
 * nonzero code becomes an IOException carrying the code and message.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.BaseBean
import com.baidu.dumate.bean.BrowserDataSettingBean
import com.google.gson.annotations.SerializedName
import java.io.IOException

class BrowserDataRequest {

    fun clearBrowserData(){
        DuMateApiClient.cancelByTag("BrowserData")
    }

    suspend fun clearData() {
        val client = DuMateApiClient
        val path = Hosts.pickByEnvironment("/browser/data/clear", "/v1/browser/data/clear")

        // Sends an empty map as the body; success is judged only by code == 0.
        val resp = client.postBodyWithRetry(
            path = path,
            tag = "BrowserData",
            body = emptyMap<String, String>(),
            clazz = BaseBean::class.java,
        ) ?: throw IOException("empty response")

        if (resp.code != 0) {
            throw IOException("code=${resp.code} msg=${resp.message}")
        }
    }


    suspend fun getPersistSetting(): Boolean {
        val client = DuMateApiClient
        val path = Hosts.pickByEnvironment("/browser/data-setting", "/v1/browser/data-setting")

        val resp = client.getBodyWithRetry(
            path = path,
            tag = "BrowserData",
            clazz = BrowserDataSettingBean::class.java,
        )
        if (resp.code != 0) {
            throw IOException("code=${resp.code} msg=${resp.message}")
        }
        // A successful reply without persist is treated as an error instead of defaulting to
        // false.
        return resp.result?.persist ?: throw IOException("persist is null")
    }

    suspend fun updatePersistSetting(persist: Boolean) {
        val client = DuMateApiClient
        val path = Hosts.pickByEnvironment("/browser/data-setting/update", "/v1/browser/data-setting/update")

        val resp = client.postBodyWithRetry(
            path = path,
            tag = "BrowserData",
            body = SettingParams(persist = persist),
            clazz = BaseBean::class.java,
        ) ?: throw IOException("empty response")

        if (resp.code != 0) {
            throw IOException("code=${resp.code} msg=${resp.message}")
        }
    }

    data class SettingParams(
        @SerializedName("persist") val persist: Boolean,
    )

    companion object
}
