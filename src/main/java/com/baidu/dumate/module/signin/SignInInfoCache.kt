/*
 * Stores the user's sign-in state as a JSON Snapshot under one SharedPrefsStore key, and returns
 * it adjusted to the current date. markIssued reads the snapshot through loadSnapshot, keeps its
 * totals and writes it back through saveSnapshot, marked as issued with today's date.
 */
package com.baidu.dumate.module.signin

import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.LogUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 签到状态缓存。
 */
object SignInInfoCache {
    private val gson = Gson()

    // 标记今日已签到，保留已有的累计次数和积分
    fun markIssued() {
        // With no readable cached snapshot, both totals start at 0.
        val snapshot = loadSnapshot()
        saveSnapshot(
            Snapshot(
                snapshot?.totalTimes ?: 0,
                snapshot?.totalPoints ?: 0,
                true,
                SignInDateProvider.currentDate()
            )
        )
    }

    /**
     * The date field is compared with SignInDateProvider.currentDate by exact string equality.
     */
    data class Snapshot(
        @SerializedName("totalTimes")
        val totalTimes: Int,
        @SerializedName("totalPoints")
        val totalPoints: Int,
        @SerializedName("hasIssued")
        val hasIssued: Boolean,
        @SerializedName("date")
        val date: String
    )

    fun loadSnapshot(): Snapshot? {
        val raw = SharedPrefsStore.getInstance().getString("app_user_logic", KEY, "") ?: ""
        if (raw.isEmpty()) return null
        /**
         * JSON that Gson cannot parse is logged and treated like an empty cache, returning null.
         */
        val parsed = runCatching { gson.fromJson(raw, Snapshot::class.java) }
            .onFailure { LogUtils.e("SignInInfoCache", "parse cache failed: ${it.message}") }
            .getOrNull()
            ?: return null
        val today = SignInDateProvider.currentDate()
        /**
         * A snapshot from an earlier day is returned with today's date. hasIssued is reset to
         * false, the totals are kept as stored, and the store is not rewritten.
         */
        return if (parsed.date == today) parsed else parsed.copy(hasIssued = false, date = today)
    }

    fun saveSnapshot(snapshot: Snapshot) {
        // Write failures are logged and swallowed, so callers never receive an exception from
        // saving.
        runCatching {
            SharedPrefsStore.getInstance().putString("app_user_logic", KEY, gson.toJson(snapshot))
        }.onFailure {
            LogUtils.e("SignInInfoCache", "write cache failed: ${it.message}")
        }
    }

    private const val KEY = "sign_in_info_cache_v1"
}
