/*
 * Stores the d_token and its UTC expiry string as a pair in SharedPrefsStore under the
 * app_user_logic group. Expiry is judged by parsing that string into epoch millis and comparing it
 * with the current clock. saveToken and clearToken write both keys together, so the getters and
 * isTokenExpired read a matching pair.
 */
package com.baidu.dumate.request

import com.baidu.dumate.store.SharedPrefsStore
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * d_token 本地存储：保存 token 字段和过期时间字段。
 */
object AuthTokenStore {

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is only used inside
     * synchronized(utcFormat). The quoted 'Z' means only a trailing Z is accepted, not numeric
     * offsets.
     */
    private val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @JvmStatic
    fun saveToken(token: String, expiredAtUtc: String) {
        val prefs = SharedPrefsStore.getInstance()
        prefs.putString("app_user_logic", "key_d_token", token)
        prefs.putString("app_user_logic", "key_d_token_expired_at", expiredAtUtc)
    }

    @JvmStatic
    fun getToken(): String {
        return SharedPrefsStore.getInstance().decodeString(
            "app_user_logic",
            "key_d_token",
            ""
        )
    }

    @JvmStatic
    fun isTokenEmpty(): Boolean = getToken().isEmpty()

    fun getTokenExpiredAt(): String {
        return SharedPrefsStore.getInstance().decodeString(
            "app_user_logic",
            "key_d_token_expired_at",
            ""
        )
    }

    @JvmStatic
    fun clearToken() {
        val prefs = SharedPrefsStore.getInstance()
        // Clearing writes empty strings instead of removing the keys, so getToken returns the
        // empty default and isTokenExpired reports true.
        prefs.putString("app_user_logic", "key_d_token", "")
        prefs.putString("app_user_logic", "key_d_token_expired_at", "")
    }

    @JvmStatic
    fun isTokenExpired(): Boolean {
        if (getToken().isEmpty()) {
            return true
        }
        // An empty or unparseable expiry counts as expired, just like an empty token.
        val expireMillis = parseUtcToMillis(getTokenExpiredAt()) ?: return true
        return System.currentTimeMillis() >= expireMillis
    }

    fun parseUtcToMillis(value: String): Long? {
        if (value.isEmpty()) {
            return null
        }
        return try {
            // 去掉小数秒部分后再按 UTC 格式解析
            val normalized = value.replace(Regex("\\.\\d+"), "")
            synchronized(utcFormat) {
                utcFormat.parse(normalized)?.time
            }
        } catch (_: Exception) {
            null
        }
    }
}
