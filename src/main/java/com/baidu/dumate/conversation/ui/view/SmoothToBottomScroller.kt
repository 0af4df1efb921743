/*
 * Smooth scroller that aligns the target item's bottom with the list's bottom.
 */
package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearSmoothScroller

internal class SmoothToBottomScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int = SNAP_TO_END
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        4f / displayMetrics.densityDpi
}
