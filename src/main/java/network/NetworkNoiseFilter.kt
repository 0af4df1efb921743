package network

import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlinx.coroutines.CancellationException

/**
 * Tells apart failures that come from the device's network (no route, DNS, timeouts, dropped
 * connections, cancelled calls) from errors worth reporting.
 */
object NetworkNoiseFilter {

    fun isNoise(throwable: Throwable?): Boolean {
        var t = throwable
        var depth = 0
        while (t != null && depth < 8) {
            when (t) {
                is UnknownHostException, is ConnectException, is NoRouteToHostException,
                is SocketException, is InterruptedIOException, is SSLException,
                is CancellationException -> return true
            }
            if (t is java.io.IOException && t.message.equals("Canceled", ignoreCase = true)) return true
            t = t.cause
            depth++
        }
        return false
    }
}
