/*
 * Feeds OkHttp call lifecycle events into a RequestTimingRecorder that is attached to the request
 * as a tag, so timing is recorded only for calls that carry one. FACTORY builds a listener for
 * each call. Each event override forwards to one or two recorder methods inside safeRecord, so a
 * recorder exception never reaches OkHttp. connectionAcquired also passes the remote address and
 * proxy, rendered as strings by AddressFormatter. The recorder receives calls in OkHttp's event
 * order: start, DNS, connect with optional TLS, request and response marks, then finish with a
 * failure flag.
 */
package app.network.diagnostics

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketAddress
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * One instance serves a single call, since FACTORY creates it per call with that call's own
 * recorder.
 */
internal class ProxyEventListener(private val metrics: RequestTimingRecorder) : EventListener() {
    private val formatter = AddressFormatter()

    override fun callStart(call: Call) = safeRecord { metrics.start() }

    override fun dnsStart(call: Call, domainName: String) = safeRecord { metrics.beginDns() }

    override fun dnsEnd(
        call: Call,
        domainName: String,
        inetAddressList: List<InetAddress>,
    ) = safeRecord { metrics.endDns() }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) =
        safeRecord { metrics.beginConnect() }

    override fun secureConnectStart(call: Call) = safeRecord { metrics.beginTls() }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) = safeRecord { metrics.endTls() }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
    ) = safeRecord { metrics.endCurrentPhase() }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException,
    ) = safeRecord {
        // A failed attempt closes any open TLS phase before the connect phase, so both phases end
        // even when the handshake never completed.
        metrics.endSecureConnect()
        metrics.endCurrentPhase()
    }

    override fun connectionAcquired(call: Call, connection: Connection) =
        safeRecord {
            val remote = formatter.formatAddress(connection.socket().remoteSocketAddress)
            // route may be null, in which case formatProxy receives null and reports no proxy.
            val route = connection.route()
            metrics.beginRequest(remote, formatter.formatProxy(route?.proxy))
        }

    /**
     * Header and body starts both call markRequest, and their ends both call markResponse, so a
     * call with a body marks each twice.
     */
    override fun requestHeadersStart(call: Call) = safeRecord { metrics.markRequest() }

    override fun requestHeadersEnd(call: Call, request: Request) = safeRecord { metrics.markResponse() }

    override fun requestBodyStart(call: Call) = safeRecord { metrics.markRequest() }

    override fun requestBodyEnd(call: Call, byteCount: Long) = safeRecord { metrics.markResponse() }

    override fun responseHeadersEnd(call: Call, response: Response) = safeRecord { metrics.recordTtfb() }

    override fun responseBodyStart(call: Call) = safeRecord { metrics.markBodyRead() }

    override fun callEnd(call: Call) = safeRecord { metrics.finish(false) }

    /**
     * Passes true to flag the call as failed, while callEnd passes false.
     */
    override fun callFailed(call: Call, ioe: IOException) = safeRecord { metrics.finish(true) }

    // Swallows any failure thrown by the recorder.
    private inline fun safeRecord(block: () -> Unit) {
        runCatching(block).getOrElse { }
    }

    companion object {
        @JvmField
        val FACTORY: EventListener.Factory = EventListener.Factory { call ->
            val recorder = call.request().tag(RequestTimingRecorder::class.java)
            if (recorder != null) {
                ProxyEventListener(recorder)
            } else {
                NONE
            }
        }
    }

    private class AddressFormatter {
        fun formatAddress(address: SocketAddress?): String? {
            if (address == null) return null
            return when (address) {
                is InetSocketAddress -> {
                    val host = address.address?.hostAddress ?: address.hostName
                    if (host.isNullOrEmpty()) {
                        null
                    } else {
                        "$host:${address.port}"
                    }
                }
                else -> address.toString()
            }
        }

        fun formatProxy(proxy: Proxy?): String? {
            if (proxy == null || proxy.type() == Proxy.Type.DIRECT) {
                return null
            }
            // Only SOCKS maps to socks; HTTP, the only other non-direct type, maps to http.
            val scheme = when (proxy.type()) {
                Proxy.Type.SOCKS -> "socks"
                else -> "http"
            }
            val address = formatAddress(proxy.address()) ?: return scheme
            return "$scheme://$address"
        }
    }
}
