/*
 * Holds the demo guide's state as a StateFlow and routes every intent through handleIntent, which
 * ignores intents that do not fit the current state. One-shot effects go out on a shared flow:
 * Launch when picking starts, Dismissed on close. picking is set before Launch is emitted and must
 * be cleared by PickFailedIntent or a dismiss before another pick is accepted.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 演示图引导层 VM。
 */
class TipsGuideViewModel : ViewModel() {

    private val mutableState = MutableStateFlow(TipsGuideState())
    val state: StateFlow<TipsGuideState> = mutableState.asStateFlow()

    /**
     * With one extra slot and DROP_OLDEST, tryEmit never fails; with no collector an effect is
     * lost, since there is no replay.
     */
    private val mutableEvents = MutableSharedFlow<TipsGuideEffect>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<TipsGuideEffect> = mutableEvents.asSharedFlow()

    fun handleIntent(intent: TipsGuideIntent) {
        val current = mutableState.value
        when (intent) {
            is TipsGuideIntent.ShowIntent -> {
                // 已可见时忽略，避免重入
                if (current.visible) return
                // Builds a fresh state instead of copying, so nothing from a previous showing
                // carries over.
                mutableState.value = TipsGuideState(
                    visible = true,
                    title = intent.title,
                    demos = intent.demos,
                    focusedIndex = DemoCounter.halfCount(intent.demos)
                )
            }
            is TipsGuideIntent.FocusIndexIntent -> {
                // 三联合法性：visible + 非空 + 未拍摄中
                if (!current.visible || current.demos.isEmpty()) return
                if (current.picking) return
                // Out-of-range indexes clamp: with 5 demos, 9 becomes 4 and -1 becomes 0.
                val target = intent.index.coerceIn(0, current.demos.lastIndex)
                if (target == current.focusedIndex) return
                mutableState.value = current.copy(focusedIndex = target)
            }
            TipsGuideIntent.PickCurrentIntent -> {
                if (current.picking) return
                val focused = current.focusedDemo ?: return
                mutableState.value = current.copy(picking = true)
                mutableEvents.tryEmit(TipsGuideEffect.Launch(focused))
            }
            TipsGuideIntent.PickFailedIntent -> {
                if (!current.picking) return
                mutableState.value = current.copy(picking = false)
            }
            TipsGuideIntent.DismissIntent -> {
                if (!current.visible) return
                // 关闭时同时清除 picking 状态
                mutableState.value = current.copy(visible = false, picking = false)
                mutableEvents.tryEmit(TipsGuideEffect.Dismissed)
            }
        }
    }
}
