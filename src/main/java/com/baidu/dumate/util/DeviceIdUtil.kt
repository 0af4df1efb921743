/*
 * Supplies device identifiers backed by the "app_user_logic" preferences. Both CUID getters return
 * an empty string while "first_use" is true, which is also its value when unset. The OAID paths
 * share the "key_oaid" cache. A hit returns at once. A miss starts the j2.b.e(...).l request,
 * whose callback runs decodeOaid and stores the result for later calls. fetchOaidWithTimeout
 * suspends for that callback up to a time limit, while getOaid returns without waiting.
 */
package com.baidu.dumate.util

import android.content.Context
import android.os.Bundle
import com.baidu.android.common.util.DeviceId
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.AppLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.regex.Pattern
import kotlin.coroutines.resume

object DeviceIdUtil {
    private const val TAG = "DeviceUtil"

    fun getCuid(context: Context): String {
        val isFirstUse = SharedPrefsStore.getInstance().getBoolean(
            "app_user_logic",
            "first_use", true
        )
        return if (!isFirstUse) {
            DeviceId.getCUID(context.applicationContext)
        } else {
            ""
        }
    }

    fun getPrefixedCuid(context: Context): String {
        val isFirstUse = SharedPrefsStore.getInstance().getBoolean(
            "app_user_logic",
            "first_use", true
        )
        // The prefix makes isDesktopOs split this value into "android" as its second segment, so
        // such an ID is never treated as a desktop.
        return if (!isFirstUse) {
            "1|android.${DeviceId.getCUID(context.applicationContext)}"
        } else {
            ""
        }
    }

    /**
     * 确保返回 OAID：缓存命中直接返回，否则异步请求并最多等待[timeoutMs]，超时返回空串。
     *
     * @param timeoutMs 等待异步回调的最大耗时
     */
    suspend fun fetchOaidWithTimeout(context: Context, timeoutMs: Long = 100L): String {
        val cached = SharedPrefsStore.getInstance().getString(
            "app_user_logic",
            "key_oaid", ""
        )
        if (!cached.isNullOrEmpty()) return cached
        // On timeout, withTimeoutOrNull cancels the wait and yields null, which orEmpty turns into
        // an empty string. A callback that arrives later still writes the cache, so the next call
        // can hit it.
        return withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine { cont ->
                try {
                    j2.b.e(context.applicationContext).l(object : j2.d_2<String> {
                        override fun onResult(oid: String?, bundle: Bundle?) {
                            // 先写入缓存，再唤醒等待方
                            val oaid = oid?.let { decodeOaid(it) }
                            if (!oaid.isNullOrEmpty()) {
                                SharedPrefsStore.getInstance().putString(
                                    "app_user_logic",
                                    "key_oaid", oaid
                                )
                            }
                            AppLogger.v(TAG, "Oid = $oid , Oaid = $oaid")
                            // The isActive check lets only the first outcome resume the
                            // continuation and ignores callbacks that arrive after a timeout has
                            // cancelled it.
                            if (cont.isActive) cont.resume(oaid ?: "")
                        }

                        override fun onError(code: Int, throwable: Throwable?, bundle: Bundle?) {
                            AppLogger.e(TAG, "Oid fetch failed, code: $code", throwable)
                            if (cont.isActive) cont.resume("")
                        }
                    })
                } catch (t: Throwable) {
                    AppLogger.e(TAG, "requestOid throw", t)
                    // Reached when starting the request throws, so the caller gets an empty string
                    // without waiting for the timeout.
                    if (cont.isActive) cont.resume("")
                }
            }
        }.orEmpty()
    }

    fun getOaid(context: Context): String {
        val cached = SharedPrefsStore.getInstance().getString(
            "app_user_logic",
            "key_oaid", ""
        )
        if (!cached.isNullOrEmpty()) return cached
        try {
            j2.b.e(context.applicationContext).l(object : j2.d_2<String> {
                override fun onResult(oid: String?, bundle: Bundle?) {
                    if (oid == null) return
                    val oaid = decodeOaid(oid) ?: return
                    SharedPrefsStore.getInstance().putString(
                        "app_user_logic",
                        "key_oaid", oaid
                    )
                    AppLogger.v(TAG, "Oid = $oid , Oaid = $oaid")
                }

                override fun onError(code: Int, throwable: Throwable?, bundle: Bundle?) {
                    AppLogger.e(TAG, "Oid fetch failed, code: $code", throwable)
                }
            })
        } catch (t: Throwable) {
            AppLogger.e(TAG, "requestOid throw", t)
        }
        // The request completes asynchronously, so a cache miss always returns an empty string
        // here. The value reaches only later calls, once onResult has stored it.
        return ""
    }

    fun decodeOaid(oid: String): String? {
        // The greedy first group makes group 2 the text between the last two hyphens: for
        // "a-b-c-d" it is "c". Input with fewer than two hyphens does not match and yields null.
        val pattern = Pattern.compile("^(.*)-(.*)-(.*)$")
        val matcher = pattern.matcher(oid)
        if (!matcher.find()) return null
        val payload = matcher.group(2) ?: return null
        return try {
            val decoder: ud.b = ud.a_2()
            decoder.d(payload.toByteArray(Charsets.UTF_8)).toString(Charsets.UTF_8)
        } catch (t: Throwable) {
            AppLogger.e(TAG, "decode oaid failed", t)
            null
        }
    }
}
