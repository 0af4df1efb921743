/*
 * Delays and deduplicates sandbox prewarm requests while the user types. schedulePrewarm posts a
 * delayed task on a main-looper handler, and that task calls prewarm, which checks the gates
 * again, records the time and launches the request in the owner's lifecycle scope. The pending
 * task, the last prewarm time and the destroyed flag are shared between these calls. onDestroy,
 * received through the lifecycle observer added in init, blocks later prewarms and calls
 * cancelPrewarm on the request.
 */
package com.baidu.dumate.conversation.prewarm

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import chat.ChatSceneStore
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.SandboxPrewarmRequest
import com.baidu.tzeditor.base.utils.NetUtils
import kotlinx.coroutines.launch

class SandboxPrewarmController(
    private val lifecycleOwner: LifecycleOwner,
    private val isRemoteControlMode: (() -> Boolean)? = null
) : DefaultLifecycleObserver {

    companion object {}

    private val handler = Handler(Looper.getMainLooper())
    private val request = SandboxPrewarmRequest()
    private var pendingRunnable: Runnable? = null
    private var lastPrewarmAt = 0L
    private var destroyed = false

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun canPrewarm(): Boolean {
        if (destroyed) return false
        if (!LoginManager.isLoggedIn()) return false
        // A supplied lambda takes precedence over the shared scene store's remote-control flag.
        val remote = isRemoteControlMode?.invoke() ?: ChatSceneStore.instance.isRemoteControl
        if (remote) return false
        if (!NetUtils.isNetworkAvailable()) return false
        return true
    }

    private fun isWithinCooldown(): Boolean {
        val last = lastPrewarmAt
        if (last == 0L) return false
        val delta = SystemClock.elapsedRealtime() - last
        // The cooldown is 60 s: last at 100000 and now at 130000 gives delta 30000, which is
        // inside the cooldown. A negative delta counts as outside it.
        return delta in 0 until 60_000L
    }

    fun schedulePrewarm(inputLength: Int) {
        if (inputLength < 1) {
            cancelPendingPrewarm()
            return
        }
        // Each accepted call replaces the pending task, so fast typing fires only once, 1000 ms
        // after the last call.
        if (!canPrewarm() || isWithinCooldown()) return
        cancelPendingPrewarm()
        val task = Runnable {
            // Cleared first, so that a later cancel does not target a task that has already run.
            pendingRunnable = null
            prewarm(inputLength, "input")
        }
        pendingRunnable = task
        handler.postDelayed(task, 1000)
    }

    fun cancelPendingPrewarm() {
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
    }

    private fun prewarm(inputLength: Int, from: String) {
        // Checked again because the state can change during the delay.
        if (!canPrewarm() || isWithinCooldown()) return
        // Set before the launch, so a failed request still starts the cooldown.
        lastPrewarmAt = SystemClock.elapsedRealtime()
        lifecycleOwner.lifecycleScope.launch {
            try {
                val response = request.prewarm(inputLength = inputLength)
                response?.data
            } catch (e: Exception) {
                // Prewarming is best effort; failures are ignored.
            }
        }
    }

    fun reset() {
        cancelPendingPrewarm()
        // Clearing the timestamp ends the cooldown at once.
        lastPrewarmAt = 0L
    }

    override fun onDestroy(owner: LifecycleOwner) {
        destroyed = true
        cancelPendingPrewarm()
        request.cancelPrewarm()
    }
}
