/*
 * Static entry point that hands a NetConfig to the RetrofitManager instance.
 */
package net

import netconfig.NetConfig
import network.RetrofitManager

class NetUtil {
    companion object {
        val TAG = NetUtil::class.java.simpleName

        /**
         * 应用 / 更新配置
         */
        fun applyConfig(netConfig: NetConfig) {
            // Overwrites the manager's config; nothing is returned or validated here.
            RetrofitManager.getInstance().netConfig = netConfig
        }
    }
}
