/*
 * Turns a VNC page URL into its websockify WebSocket URL, keeping only scheme, host and port.
 */
package app.sandbox

import java.net.URI

object WebsockifyUrlBuilder {

    /**
     * Build websocket url.
     *
     * Rule:
     * ```kotlin
     * http://203.0.113.1:8080 -> ws://203.0.113.1:8080/websockify
     * http://203.0.113.1      -> ws://203.0.113.1/websockify
     * https://a.b.c           -> wss://a.b.c/websockify
     * https://a.b.c:8443      -> wss://a.b.c:8443/websockify
     * ```
     */
    fun buildWebsocketUrl(vncUrl: String?): String? {
        // Blank, null or unparseable input returns null.
        val source = vncUrl?.trim().orEmpty()
        if (source.isEmpty()) return null

        val uri = try {
            URI(source)
        } catch (_: Exception) {
            return null
        }

        // A URI without an authority has no host, so it gives null.
        val host = uri.host ?: return null
        val scheme = if (uri.scheme.equals("https", ignoreCase = true)) "wss" else "ws"
        // URI.port is -1 when absent, so no port is added.
        val portPart = if (uri.port > 0) ":${uri.port}" else ""
        return "$scheme://$host$portPart/websockify"
    }
}
