/*
 * Keeps per-day flags for the home small-card entries, stores them as JSON in SharedPreferences
 * and mirrors them in a StateFlow. Each mark method reloads from storage, sets one flag stamped
 * with today's date, saves, then publishes. loadState treats a stored date other than today as
 * empty, so the flags reset daily. Logout also stores an empty snapshot. The flow changes only
 * through a mark method, logout or refresh, so a date rollover becomes visible only once one of
 * them runs.
 */
package com.baidu.dumate.module.growth

import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 小卡片入口每日状态，按日期持久化；记录的日期不是今天时读到的是今天的空状态。
 */
object HomeOpDailyState {

    data class Snapshot(
        val date: String = "",
        val signinDone: Boolean = false,
        val signinClosed: Boolean = false,
        val growthClosed: Boolean = false,
        val selfMediaContestClosed: Boolean = false
    )

    private const val PREF_NAME = "app_user_logic"
    private const val KEY_HOME_OP_DAILY_STATE = "key_home_op_daily_state"
    private val gson = Gson()

    /**
     * Loaded at first access, so a snapshot stored on another day starts out as today's empty
     * state.
     */
    private val _state = MutableStateFlow(loadState())
    val state: StateFlow<Snapshot> = _state.asStateFlow()

    private val logoutListener = LoginManager.LogoutListener {
        AppLogger.i("HomeOpDailyState", "logout fired, clearing daily state")
        val cleared = Snapshot(date = todayKey())
        // The stored JSON is replaced too, so closed or done flags do not come back on the next
        // loadState.
        save(cleared)
        _state.value = cleared
    }

    init {
        LoginManager.addLogoutListener(logoutListener)
    }

    fun markGrowthClosed() {
        // Reloading from storage rather than reading _state.value handles a day change: if
        // yesterday had signinDone true, the new snapshot has only growthClosed true.
        val updated = loadState().copy(growthClosed = true, date = todayKey())
        save(updated)
        _state.value = updated
    }

    fun markSelfMediaContestClosed() {
        val updated = loadState().copy(selfMediaContestClosed = true, date = todayKey())
        save(updated)
        _state.value = updated
    }

    fun markSigninClosed() {
        val updated = loadState().copy(signinClosed = true, date = todayKey())
        save(updated)
        _state.value = updated
    }

    fun markSigninDone() {
        val updated = loadState().copy(signinDone = true, date = todayKey())
        save(updated)
        _state.value = updated
    }

    /**
     * 主动刷新内存态；如果 SP 里记录的是旧日期，refresh 会读到新日期的空状态，
     * 只有结果变化时才更新订阅方看到的值。
     */
    fun refresh() {
        val fresh = loadState()
        // Data class equality compares all five fields, so on an unchanged day nothing is
        // published.
        if (fresh != _state.value) {
            AppLogger.i("HomeOpDailyState", "day changed, refresh snapshot to $fresh")
            _state.value = fresh
        }
    }

    private fun loadState(): Snapshot {
        val raw = SharedPrefsStore.getInstance()
            .getString(PREF_NAME, KEY_HOME_OP_DAILY_STATE, "") ?: ""
        // Malformed JSON is caught and treated like a missing record.
        val parsed = runCatching { gson.fromJson(raw, Snapshot::class.java) }
            .getOrNull()
        // Any parse failure or date mismatch yields a snapshot with today's date and all flags
        // false.
        return if (parsed == null || parsed.date != todayKey()) {
            Snapshot(date = todayKey())
        } else parsed
    }

    private fun save(state: Snapshot) {
        SharedPrefsStore.getInstance()
            .putString(PREF_NAME, KEY_HOME_OP_DAILY_STATE, gson.toJson(state))
    }

    private fun todayKey(): String {
        // A new formatter is built on each call, since SimpleDateFormat is not thread-safe. The
        // day uses the device's default time zone, so the flags reset at local midnight.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        return sdf.format(Date())
    }

}
