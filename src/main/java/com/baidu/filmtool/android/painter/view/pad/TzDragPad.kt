package com.baidu.filmtool.android.painter.view.pad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The area of the paint screen that holds the pad.
 */
class TzDragPad(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
