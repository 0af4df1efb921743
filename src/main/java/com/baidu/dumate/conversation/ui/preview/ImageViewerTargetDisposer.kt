/*
 * Is returned from a DisposableEffect, so leaving composition clears the Glide request bound to
 * the load target through the given RequestManager.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.bumptech.glide.RequestManager

/**
 * DisposableEffect 的清理结果：退出组合时清除 [target] 上的 Glide 请求，
 * manager.clear 抛出的异常被忽略。
 */
class ImageViewerTargetDisposer(
    private val scope: DisposableEffectScope,
    private val manager: RequestManager,
    private val target: ImageViewerLoadTarget
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { manager.clear(target) }
    }
}
