package net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Drops the shared client's idle connections whenever the default network changes, so no request
 * goes out on a socket of the network that was left.
 */
object NetBootstrap {

    @Volatile
    private var started = false

    @JvmStatic
    fun start(context: Context) {
        if (started) return
        started = true
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                AppComponent.getInstance().okHttpClient.connectionPool.evictAll()
            }
        })
    }
}
