/*
 * Callback that takes a Compose Rect, discards it and does nothing.
 */
package com.baidu.dumate.activity.camera

import androidx.compose.ui.geometry.Rect

private object RectIgnorer : (Rect) -> Unit {
    override fun invoke(ignored: Rect) {
    }
}
