/*
 * Starts an IP-location lookup and returns nothing to the caller. The path is picked by
 * environment, the response goes to IpLocationResultCallback, and that callback uses the
 * companion's Gson to serialize the result.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.IpLocationBean
import com.google.gson.Gson

class IpLocationApi {

    fun fetchIpLocation(callback: IpLocationCallback? = null) {
        val path = Hosts.pickByEnvironment(
            "/common/location/ip",
            "/v1/location/ip"
        )
        ApiClient.Instance.getWithCallback(
            path = path,
            tag = TAG,
            clazz = IpLocationBean::class.java,
            callback = IpLocationResultCallback(callback)
        )
    }

    interface IpLocationCallback

    companion object {
        private const val TAG = "IpLocation"
        internal val gson = Gson()
    }
}
