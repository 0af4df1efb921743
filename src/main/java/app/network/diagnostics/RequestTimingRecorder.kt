/*
 * Accumulates the phase timings of one HTTP call from event hooks, all under one lock so hooks may
 * arrive on different threads. start sets the base time. Begin/end pairs add to the dns, connect
 * and tls totals; connect time is closed by beginTls, endTls or endCurrentPhase. The phase string
 * follows the latest stage, so finish(true) can record where the call failed. toMetrics reports
 * only the phases that accumulated time, plus total time and connection details.
 */
package app.network.diagnostics

internal class RequestTimingRecorder {

    private val lock = Any()

    private var startNanos = 0L
    /**
     * The last stage entered; finish copies it into failPhase when the call failed.
     */
    private var phase = "setup"

    private var dnsStartNanos = 0L
    private var connectStartNanos = 0L
    private var tlsStartNanos = 0L

    private var dnsMs = 0L
    private var connectMs = 0L
    private var tlsMs = 0L
    private var ttfbMs = 0L
    private var totalMs = 0L

    /**
     * Set by beginConnect and cleared by beginRequest, so beginRequest can tell whether a
     * connection was opened since the previous request.
     */
    private var requesting = false
    private var connecting = false
    private var tlsing = false
    private var failPhase: String? = null
    private var remoteAddr: String? = null
    private var connReused = false
    private var proxyUrl: String? = null

    fun start() {
        synchronized(lock) {
            startNanos = System.nanoTime()
            phase = "setup"
        }
    }

    fun beginDns() {
        synchronized(lock) {
            phase = "dns"
            dnsStartNanos = System.nanoTime()
        }
    }

    fun endDns() {
        synchronized(lock) {
            // endDns without a beginDns is ignored; repeated lookups add to dnsMs.
            if (dnsStartNanos != 0L) {
                dnsMs += nanosToMillis(System.nanoTime() - dnsStartNanos)
            }
        }
    }

    /**
     * 记录连接开始；若随后进入 TLS，CONNECT 耗时在 beginTls 中结算。
     */
    fun beginConnect() {
        synchronized(lock) {
            phase = "connect"
            connectStartNanos = System.nanoTime()
            connecting = true
            // 复用判断用：标记本次请求前新建过连接
            requesting = true
        }
    }

    fun beginTls() {
        synchronized(lock) {
            // 进入 TLS 前先结算 CONNECT 耗时
            if (connecting) {
                // Connect time stops where TLS starts, so connect_ms excludes the handshake:
                // connect at 0 ms, TLS at 40 ms, done at 120 ms gives connect 40 and tls 80.
                connectMs += nanosToMillis(System.nanoTime() - connectStartNanos)
                connecting = false
            }
            phase = "tls"
            tlsStartNanos = System.nanoTime()
            tlsing = true
        }
    }

    /**
     * Settles only TLS; endTls also closes a connect phase that never reached TLS.
     */
    fun endSecureConnect() {
        synchronized(lock) {
            if (tlsing) {
                tlsMs += nanosToMillis(System.nanoTime() - tlsStartNanos)
                tlsing = false
            }
        }
    }

    fun endTls() {
        synchronized(lock) {
            if (tlsing) {
                tlsMs += nanosToMillis(System.nanoTime() - tlsStartNanos)
                tlsing = false
            }
            // 同时关闭尚未结算的 CONNECT 阶段
            if (connecting) {
                connectMs += nanosToMillis(System.nanoTime() - connectStartNanos)
                connecting = false
            }
        }
    }

    fun beginRequest(remoteAddr: String?, proxyUrl: String?) {
        synchronized(lock) {
            phase = "request"
            // 自上次请求以来未新建连接，说明复用了已有连接
            val reusedFlag = !requesting
            this.connReused = reusedFlag
            requesting = false
            this.remoteAddr = remoteAddr
            this.proxyUrl = proxyUrl
        }
    }

    fun recordTtfb() {
        synchronized(lock) {
            phase = "body"
            if (startNanos != 0L) {
                // Counted from start(), so TTFB includes dns, connect and tls time.
                ttfbMs = nanosToMillis(System.nanoTime() - startNanos)
            }
        }
    }

    fun finish(failed: Boolean) {
        synchronized(lock) {
            if (startNanos != 0L) {
                // Unlike nanosToMillis this is not raised to 1, so a sub-millisecond call reports
                // 0.
                totalMs = (System.nanoTime() - startNanos) / 1_000_000L
            }
            // Keeps the first failure phase; markFailed instead overwrites it unconditionally.
            if (failed && failPhase == null) {
                failPhase = phase
            }
        }
    }

    fun markFailed(failPhase: String) {
        synchronized(lock) {
            if (startNanos != 0L) {
                totalMs = (System.nanoTime() - startNanos) / 1_000_000L
            }
            this.failPhase = failPhase
        }
    }

    fun markRequest() {
        synchronized(lock) { phase = "request" }
    }

    fun markResponse() {
        synchronized(lock) { phase = "response" }
    }

    fun markBodyRead() {
        synchronized(lock) { phase = "body" }
    }

    /**
     * Caller must hold lock; endCurrentPhase does that.
     */
    private fun accumulateConnectTime() {
        if (connecting) {
            connectMs += nanosToMillis(System.nanoTime() - connectStartNanos)
            connecting = false
        }
    }

    fun endCurrentPhase() {
        synchronized(lock) {
            accumulateConnectTime()
        }
    }

    /**
     * 输出各阶段耗时及连接信息的指标 Map。
     */
    fun toMetrics(): Map<String, Any> {
        synchronized(lock) {
            val map = LinkedHashMap<String, Any>()
            // A phase that was never timed stays 0 and is left out; a timed phase is at least 1,
            // so it always appears.
            if (dnsMs > 0L) map["dns_ms"] = dnsMs
            if (connectMs > 0L) map["connect_ms"] = connectMs
            if (tlsMs > 0L) map["tls_ms"] = tlsMs
            if (ttfbMs > 0L) map["ttfb_ms"] = ttfbMs
            // Always present; stays 0 if neither finish nor markFailed ran after start.
            map["total_ms"] = totalMs
            failPhase?.let { map["fail_phase"] = it }
            remoteAddr?.takeIf { it.isNotEmpty() }?.let { map["remote_addr"] = it }
            if (connReused) map["conn_reused"] = true
            proxyUrl?.takeIf { it.isNotEmpty() }?.let { map["proxy_url"] = it }
            return map
        }
    }

    companion object {
        /**
         * Raised to at least 1 ms so a measured phase shows up in toMetrics: 300 µs gives 1.
         */
        private fun nanosToMillis(nanos: Long): Long = (nanos / 1_000_000L).coerceAtLeast(1L)
    }
}
