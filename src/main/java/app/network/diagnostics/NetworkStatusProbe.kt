/*
 * Checks reachability on a loop run by a main-looper Handler every 120 s, once start has been
 * called. Each result is stored in volatile fields: online flag, round-trip time, check time in
 * epoch seconds, and error text. These fields are written from OkHttp callback threads. snapshot
 * reads them and adds the active network's type, validation and VPN flags. stop removes the
 * pending run, and start can be called again later.
 */
package app.network.diagnostics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.NetUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import privacy.PrivacyState
import java.io.IOException
import java.util.concurrent.TimeUnit
import com.baidu.dumate.request.Hosts

internal object NetworkStatusProbe {

    /**
     * Written from OkHttp callback threads and read by snapshot on the caller's thread; volatile
     * makes each write visible across threads.
     */
    @Volatile private var probeOnline: Boolean = false
    @Volatile private var probeRttMs: Long  = 0L
    @Volatile private var probeCheckedAt: Long = 0L
    @Volatile private var probeError: String = ""

    /**
     * The runnable runs on the main thread, but probe only enqueues the request, so the network
     * I/O happens on OkHttp's own threads.
     */
    private val handler = Handler(Looper.getMainLooper())

    private const val PROBE_INTERVAL_MS = 120_000L
    private const val PROBE_TIMEOUT_SEC = 5L

    /**
     * Reschedules itself after every run, even when probe returned early, so the loop keeps going
     * until stop removes it.
     */
    private val probeRunnable = object : Runnable {
        override fun run() {
            probe()
            handler.postDelayed(this, PROBE_INTERVAL_MS)
        }
    }

    /**
     * Built on the first probe; connect, read, write and the whole call are each capped at 5 s,
     * and redirects are not followed, so a 3xx reply is recorded as offline, for example "http
     * 302".
     */
    private val probeClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(PROBE_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(PROBE_TIMEOUT_SEC, TimeUnit.SECONDS)
            .writeTimeout(PROBE_TIMEOUT_SEC, TimeUnit.SECONDS)
            .callTimeout(PROBE_TIMEOUT_SEC, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }

    fun start() {
        // Removing first means repeated start calls never queue two loops; the first probe then
        // runs on the next main-looper turn, not after the interval.
        handler.removeCallbacks(probeRunnable)
        handler.post(probeRunnable)
    }

    fun stop() {
        handler.removeCallbacks(probeRunnable)
    }

    private fun probe() {
        // Until this passes, no request is sent and nothing is recorded, so snapshot reports the
        // defaults: offline, rtt 0, checked_at 0.
        if (!PrivacyState.hasUsedBefore()) return
        if (!NetUtils.isNetworkAvailable()) {
            // Recorded without sending anything, with rtt 0.
            recordResult(false, 0L, "no network")
            return
        }
        val start = System.nanoTime()
        val request = Request.Builder()
            .url(Hosts.atOrigin("https://www.baidu.com"))
            .get()
            .build()
        try {
            probeClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    recordResult(false, elapsedMs(start), e.message ?: e.javaClass.simpleName)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Measured when the response headers arrive; the body is never read, only
                    // closed.
                    val rttMs = elapsedMs(start)
                    val code = response.code
                    runCatching { response.close() }
                    // Only 2xx counts as online, so 204 is online while 404 stores error "http
                    // 404".
                    if (code in 200..299) {
                        recordResult(true, rttMs, "")
                    } else {
                        recordResult(false, rttMs, "http $code")
                    }
                }
            })
        } catch (t: Throwable) {
            // Only logged; the stored fields keep the previous result.
            AppLogger.i("NetworkStatusProbe", "probe enqueue failed: ${t.message}")
        }
    }

    private fun recordResult(online: Boolean, rttMs: Long, error: String) {
        probeOnline = online
        probeRttMs = rttMs
        probeCheckedAt = System.currentTimeMillis() / 1000L
        probeError = error
    }

    fun snapshot(context: Context): Map<String, Any> {
        val map = linkedMapOf<String, Any>(
            "probe_online" to probeOnline,
            "probe_rtt_ms" to probeRttMs,
            "probe_checked_at" to probeCheckedAt
        )
        // A successful probe stores an empty error, so the key appears only after a failed probe.
        if (probeError.isNotEmpty()) map["probe_error"] = probeError

        // 补充当前网络的类型、是否已验证及 VPN 状态
        try {
            // A null manager or no active network leaves caps null, and then only the probe keys
            // are returned; exceptions here are swallowed for the same result.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
            if (caps != null) {
                map["network_type"] = networkType(caps)
                map["validated"] = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    map["vpn_active"] = true
                }
            }
        } catch (e: Throwable) {
        }
        return map
    }

    /**
     * Order matters: a VPN over Wi-Fi has both transports and reports "wifi", so "vpn" appears
     * only when no other listed transport is present; vpn_active reports the VPN separately.
     */
    private fun networkType(caps: NetworkCapabilities): String = when {
        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
        caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
        else -> "other"
    }

    private fun elapsedMs(startNanos: Long): Long {
        // Integer division truncates, so 1.9 ms gives 1.
        return (System.nanoTime() - startNanos) / 1_000_000L
    }
}
