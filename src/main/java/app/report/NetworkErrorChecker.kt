/*
 * Classifies a failure as network-related by walking its cause chain and testing each link against
 * socket, DNS, connection, TLS and interrupted-I/O exception types. A null input returns false.
 */
package app.report

import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * 网络异常检测工具。
 */
object NetworkErrorChecker {

    // 沿 cause 链下探的最大层数
    private const val maxDepth = 8

    /**
     * 遍历 throwable 的 cause 链，命中任一网络相关异常即返回 true，最多下探 [maxDepth] 层；
     * cause 为空或指向自身时停止。
     */
    fun isNetworkError(throwable: Throwable?): Boolean {
        var current: Throwable? = throwable
        var depth = 0
        while (current != null && depth < maxDepth) {
            when (current) {
                is SocketTimeoutException,
                is UnknownHostException,
                is ConnectException,
                is NoRouteToHostException,
                is SocketException,
                is SSLException,
                is InterruptedIOException -> return true
            }
            // Only a cause that is the same object as the current one stops the walk here; a
            // longer loop is cut off by maxDepth. For example, an IOException wrapping an
            // UnknownHostException matches on the second step.
            current = current.cause?.takeIf { it !== current }
            depth++
        }
        return false
    }
}
