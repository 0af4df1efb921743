/*
 * Reports the device's proxy configuration as a flat map of strings, booleans and numbers, cached
 * for 30 seconds. getSettings either serves the cache or calls loadSettings, which runs
 * readProxyConfig and turns any exception into an "error" source. toSettings then flattens the
 * RawProxyConfig into keys, dropping empty values and stripping query and fragment from the PAC
 * address. readProxyConfig checks ConnectivityManager's default proxy first and falls back to the
 * http.proxyHost system properties.
 */
package app.network.diagnostics

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri

object ProxyResolver {
    private data class RawProxyConfig(
        val source: String,
        val httpProxy: String = "",
        val httpsProxy: String = "",
        val pacUrl: String = "",
        val error: String = "",
    )

    /**
     * An empty map marks the never-loaded state; toSettings always puts configured, source and
     * checked_at, so a loaded result is never empty.
     */
    @Volatile private var cachedSettings: Map<String, Any> = emptyMap()
    @Volatile private var cacheTimestamp: Long = 0L
    private const val CACHE_TTL_MS = 30_000L

    fun getSettings(context: Context): Map<String, Any> {
        val now = System.currentTimeMillis()
        // A load at time t is reused until t + 30000 ms. Both fields are written separately
        // without a lock, so concurrent callers may each load.
        if (cachedSettings.isNotEmpty() && now - cacheTimestamp < CACHE_TTL_MS) {
            return cachedSettings
        }
        val settings = loadSettings(context)
        cachedSettings = settings
        cacheTimestamp = now
        return settings
    }

    /**
     * The error text falls back to the exception's simple class name when its message is null.
     */
    private fun loadSettings(context: Context): Map<String, Any> =
        runCatching { readProxyConfig(context) }
            .getOrElse { throwable ->
                RawProxyConfig(source = "error", error = throwable.message ?: throwable.javaClass.simpleName)
            }
            .let { toSettings(it) }

    private fun readProxyConfig(context: Context): RawProxyConfig {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val proxyInfo = connectivityManager?.defaultProxy
        if (proxyInfo != null) {
            // A PAC address takes precedence over host and port, and Uri.EMPTY counts as no PAC.
            val pac = proxyInfo.pacFileUrl?.takeIf { it != Uri.EMPTY }?.toString().orEmpty()
            if (pac.isNotEmpty()) {
                return RawProxyConfig(source = "connectivity_manager", pacUrl = pac)
            }
            val host = proxyInfo.host.orEmpty()
            val port = proxyInfo.port
            // A reported proxy without a non-empty host and positive port still returns
            // connectivity_manager as the source with no proxy, and system properties are then not
            // consulted.
            val proxy = if (host.isNotEmpty() && port > 0) "$host:$port" else ""
            return RawProxyConfig(httpProxy = proxy, httpsProxy = proxy, source = "connectivity_manager")
        }

        val httpProxy = System.getProperty("http.proxyHost").orEmpty()
        val httpPort = System.getProperty("http.proxyPort").orEmpty()
        if (httpProxy.isNotEmpty()) {
            // Without http.proxyPort only the host is kept, and the same value fills both HTTP and
            // HTTPS.
            val value = if (httpPort.isNotEmpty()) "$httpProxy:$httpPort" else httpProxy
            return RawProxyConfig(httpProxy = value, httpsProxy = value, source = "system_property")
        }
        return RawProxyConfig(source = "none")
    }

    private fun toSettings(raw: RawProxyConfig): Map<String, Any> {
        val pacWithoutQuery = stripQuery(raw.pacUrl)
        // configured is judged after stripping, so a PAC value starting with '?' or '#' counts as
        // unset.
        val configured = raw.httpProxy.isNotEmpty() || raw.httpsProxy.isNotEmpty() || pacWithoutQuery.isNotEmpty()
        return buildMap {
            put("configured", configured)
            if (raw.httpProxy.isNotEmpty()) {
                put("http_proxy", raw.httpProxy)
            }
            if (raw.httpsProxy.isNotEmpty()) {
                put("https_proxy", raw.httpsProxy)
            }
            if (pacWithoutQuery.isNotEmpty()) {
                put("pac_url", pacWithoutQuery)
            }
            put("source", raw.source)
            if (raw.error.isNotEmpty()) {
                put("error", raw.error)
            }
            // Seconds since the epoch, taken when the map is built, so a cached map keeps its
            // original value.
            put("checked_at", System.currentTimeMillis() / 1000)
        }
    }

    // Cuts the value at the first '?' or '#'.
    private fun stripQuery(value: String): String {
        // For example, proxy.pac?k=v becomes proxy.pac, and a value with neither character comes
        // back unchanged.
        val index = value.indexOfFirst { it == '?' || it == '#' }
        return if (index >= 0) value.substring(0, index) else value
    }
}
