/*
 * Handles the IP-location response by logging any failure. When the code is 0 and a result is
 * present, it saves the URL-encoded JSON of that result as the coarse location preference.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.IpLocationBean
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.tzeditor.base.utils.AppLogger
import java.net.URLEncoder

internal class IpLocationResultCallback(callback: IpLocationApi.IpLocationCallback?) : ApiClient.ResponseCallback<IpLocationBean> {
    override fun onFailure(error: String) {
        AppLogger.w("IpLocation", "ip location error: $error")
    }

    override fun onSuccess(data: IpLocationBean) {
        val result = data.result
        if (data.code == 0 && result != null) {
            // runCatching turns any serialization or encoding error into an empty string, so such
            // a failure skips the save below instead of throwing out of the callback.
            val coarse = runCatching {
                URLEncoder.encode(IpLocationApi.gson.toJson(result), "UTF-8")
            }.getOrDefault("")
            if (coarse.isNotEmpty()) {
                UserLogicPrefs.setLocationCoarse(coarse)
            }
            AppLogger.i("IpLocation", "ip location success: ${result.address}")
        } else {
            AppLogger.w("IpLocation", "ip location failed: code=${data.code} msg=${data.message}")
        }
    }
}
