package com.baidu.dumate.share.ui

import androidx.annotation.DrawableRes

/**
 * 分享面板上的一个操作：文字、图标、图标底板与点击动作。
 */
class SharePanelAction(
    val label: CharSequence,
    @DrawableRes val iconRes: Int,
    @DrawableRes val backgroundRes: Int,
    val onClick: () -> Unit
)
