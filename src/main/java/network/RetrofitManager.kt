/*
 * Holds one mutable NetConfig in a shared instance; the constructor stays public.
 */
package network

import netconfig.NetConfig

/**
 * NetConfig 持有者（单例）。
 */
class RetrofitManager(
    /**
     * NetConfig instance.
     */
    var netConfig: NetConfig = NetConfig(),
) {

    /**
     * The holder is initialized on first getInstance call, so the instance is created once.
     */
    private object SingletonHolder {
        val instance = RetrofitManager()
    }

    companion object {
        val TAG = RetrofitManager::class.java.simpleName

        /**
         * 获取单例对象。
         */
        fun getInstance() = SingletonHolder.instance
    }
}
