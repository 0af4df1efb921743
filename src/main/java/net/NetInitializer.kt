package net

import android.content.Context
import netconfig.NetConfig

/**
 * Sets up the shared client before the privacy agreement: its only header names the client and
 * its version, without any device detail. Once the agreement is recorded the application applies
 * the full user agent through [NetClient.configure].
 */
class NetInitializer private constructor() {

    fun init(context: Context, baseUrl: String, clientId: String, clientVersion: String) {
        if (NetClient.config != null) return
        NetClient.configure(NetConfig(baseUrl, headers = mapOf("User-Agent" to "$clientId/$clientVersion")))
    }

    companion object {
        private val INSTANCE = NetInitializer()

        @JvmStatic
        fun getInstance(): NetInitializer = INSTANCE
    }
}
