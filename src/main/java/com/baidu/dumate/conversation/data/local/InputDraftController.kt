/*
 * Keeps a per-session draft of an input view's content in InputDraftCache, saving it after edits
 * and restoring it on request. Edits arrive through the view's draft-changed listener and are
 * debounced on a main-thread handler, so only the last snapshot within 150 ms is written. onPause
 * cancels that wait and writes at once. Reads and writes run on Dispatchers.IO inside
 * lifecycleScope, and restored snapshots are applied to the view back on the main dispatcher.
 */
package com.baidu.dumate.conversation.data.local

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.widget.DuMateInputView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 绑定一个 [DuMateInputView] 的草稿生命周期控制器。
 *
 * 监听输入框变更 → 延迟防抖保存草稿；监听生命周期 → 暂停时立即保存、销毁时解除绑定。
 * Activity / Fragment 仅在需要时通过 [restoreDraft] / [clearDraft] / [clearCurrentDraft] 介入。
 *
 * 草稿的读写均在 [Dispatchers.IO] 上执行，不阻塞主线程。
 */
class InputDraftController(
    private val lifecycleOwner: LifecycleOwner,
    private val inputView: DuMateInputView,
    /** 返回当前会话 id；返回 null 时使用 [NO_SESSION] */
    private val sessionIdProvider: () -> String?
) : DefaultLifecycleObserver {

    private val handler = Handler(Looper.getMainLooper())
    private var pendingSave: Runnable? = null
    /**
     * Counts restores that have been launched but not yet applied. onRestored fires only when this
     * drops back to zero, so overlapping restores trigger it once.
     */
    private var pendingRestoreCount = 0

    var onRestored: (() -> Unit)? = null

    init {
        inputView.setOnDraftChangedListener { saveCurrentDraft() }
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun currentSessionKey(): String = sessionIdProvider() ?: NO_SESSION

    private fun cancelPendingSave() {
        pendingSave?.let { handler.removeCallbacks(it) }
        pendingSave = null
    }

    /**
     * The key and snapshot are captured when the edit happens, not when the timer fires. Each new
     * edit cancels the previous runnable, so three edits 50 ms apart produce one save 150 ms after
     * the last.
     */
    private fun scheduleSave(key: String, snapshot: InputDraftSnapshot) {
        cancelPendingSave()
        val runnable = Runnable {
            // Cleared first, so pendingSave only refers to a runnable that is still waiting in the
            // handler.
            pendingSave = null
            saveSnapshot(key, snapshot)
        }
        pendingSave = runnable
        handler.postDelayed(runnable, SAVE_DEBOUNCE_MS)
    }

    private fun saveCurrentDraft() {
        scheduleSave(currentSessionKey(), inputView.buildInputState())
    }

    /** 取消待保存任务，并清除当前会话的草稿。 */
    fun clearCurrentDraft() {
        cancelPendingSave()
        val key = currentSessionKey()
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { InputDraftCache.clearDraft(key) }
    }

    fun restoreDraft(sessionId: String?, afterRestore: (() -> Unit)? = null) {
        restoreDraftAsync(sessionId ?: NO_SESSION, afterRestore)
    }

    fun clearDraft(sessionId: String) {
        if (sessionId.isEmpty()) return
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { InputDraftCache.clearDraft(sessionId) }
    }

    fun hasPendingRestore(): Boolean = pendingRestoreCount > 0

    /**
     * 取消防抖任务，立即保存当前会话的草稿快照。
     */
    private fun saveOnPause() {
        cancelPendingSave()
        // Reads the view's current state instead of waiting for the debounced snapshot, so edits
        // made in the last 150 ms are not lost.
        saveSnapshot(currentSessionKey(), inputView.buildInputState())
    }

    /**
     * 暂停时立即保存草稿。
     */
    override fun onPause(owner: LifecycleOwner) {
        saveOnPause()
    }

    /**
     * 取消待保存任务，并解除回调、草稿变更监听与 lifecycleOwner 的观察绑定。
     *
     * 不清空 [inputView] 的内容。
     */
    override fun onDestroy(owner: LifecycleOwner) {
        cancelPendingSave()
        onRestored = null
        inputView.setOnDraftChangedListener(null)
        lifecycleOwner.lifecycle.removeObserver(this)
    }

    /**
     * 恢复输入框草稿：在 IO 线程读取，在主线程应用到输入框。
     */
    private fun restoreDraftAsync(key: String, afterRestore: (() -> Unit)?) {
        pendingRestoreCount++
        lifecycleOwner.lifecycleScope.launch {
            val snapshot = withContext(Dispatchers.IO) { InputDraftCache.load(key) }
            // After the IO read, the coroutine resumes on lifecycleScope's main dispatcher, so the
            // view update and the counter decrement run on the main thread.
            inputView.restoreDraft(snapshot)
            afterRestore?.invoke()
            if (--pendingRestoreCount == 0) onRestored?.invoke()
        }
    }

    private fun saveSnapshot(key: String, snapshot: InputDraftSnapshot) {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // An empty snapshot deletes the stored draft instead of saving an empty one, so
            // emptying the input also removes its draft.
            if (snapshot.isEmpty()) {
                InputDraftCache.clearDraft(key)
            } else {
                InputDraftCache.save(key, snapshot)
            }
        }
    }

    companion object {
        const val NO_SESSION = "__home__"

        private const val SAVE_DEBOUNCE_MS = 150L
    }
}
