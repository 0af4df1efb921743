/*
 * Shows a close button whose click sends DismissIntent through onIntent. The click handler is
 * remembered on onIntent, so a new DismissIntentAction is made only when the callback instance
 * changes.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * 关闭按钮容器。
 *
 * @param onIntent 意图分发回调
 * @return 无; 副作用：渲染关闭按钮
 */
class DismissButtonContent(private val onIntent: (TipsGuideIntent) -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CloseButton(onClick = remember(onIntent) { DismissIntentAction(onIntent) })
    }

    class DismissIntentAction(private val onIntent: (TipsGuideIntent) -> Unit) : () -> Unit {
        override fun invoke() {
            onIntent(TipsGuideIntent.DismissIntent)
        }
    }
}
