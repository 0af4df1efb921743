/*
 * Installs a NetConfig into the shared AppComponent client. configure stores the config, hands it
 * to NetUtil, rebuilds the client with the config's timeouts in seconds, and adds one interceptor.
 * The interceptor reads config on every request, so a later configure changes headers and
 * parameters for every client that carries it.
 */
package net

import netconfig.NetConfig
import okhttp3.Interceptor
import java.util.concurrent.TimeUnit

/**
 * Applies a [NetConfig] to the shared client: its timeouts, and its headers and query parameters
 * on every request. A later config replaces the earlier one.
 */
object NetClient {

    @Volatile
    var config: NetConfig? = null
        private set

    private val interceptor = Interceptor { chain ->
        val current = config ?: return@Interceptor chain.proceed(chain.request())
        val url = chain.request().url.newBuilder().apply {
            // setQueryParameter and header replace any value already present under the same name
            // instead of adding a second one.
            current.params.forEach { (k, v) -> setQueryParameter(k, v) }
        }.build()
        val request = chain.request().newBuilder().url(url).apply {
            current.headers.forEach { (k, v) -> header(k, v) }
        }.build()
        chain.proceed(request)
    }

    @JvmStatic
    fun configure(netConfig: NetConfig) {
        config = netConfig
        NetUtil.applyConfig(netConfig)
        val component = AppComponent.getInstance()
        val builder = component.okHttpClient.newBuilder()
            .connectTimeout(netConfig.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(netConfig.readTimeout, TimeUnit.SECONDS)
            .writeTimeout(netConfig.writeTimeout, TimeUnit.SECONDS)
        // newBuilder copies the current interceptors, so this check keeps repeated configure calls
        // from stacking the same interceptor.
        if (interceptor !in builder.interceptors()) builder.addInterceptor(interceptor)
        component.setOkHttpClient(builder.build())
    }
}
