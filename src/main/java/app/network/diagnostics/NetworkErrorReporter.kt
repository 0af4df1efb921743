/*
 * Decides which errors get network diagnostics: only the four listed error types get a map holding
 * the probe snapshot and the ProxyResolver settings, and any other type gets an empty map.
 * startProbe and stopProbe only forward to NetworkStatusProbe.
 */
package app.network.diagnostics

import android.content.Context

internal object NetworkErrorReporter {
    private val ALLOWED_TYPES: Set<String> = setOf(
        "cloudservice.console",
        "cloudservice.dispatch",
        "cloudservice.bos",
        "app.login"
    )

    fun startProbe() {
        NetworkStatusProbe.start()
    }

    fun stopProbe() {
        NetworkStatusProbe.stop()
    }

    fun isAllowedError(errType: String): Boolean {
        return errType in ALLOWED_TYPES
    }

    fun collectNetworkInfo(context: Context, errType: String): Map<String, Any> {
        if (!isAllowedError(errType)) return emptyMap()
        // If either lookup throws, the partial map is dropped and an empty map is returned
        // instead.
        return runCatching {
            linkedMapOf<String, Any>().apply {
                put("network_status", NetworkStatusProbe.snapshot(context))
                put("system_proxy", ProxyResolver.getSettings(context))
            }
        }.getOrDefault(emptyMap())
    }
}
