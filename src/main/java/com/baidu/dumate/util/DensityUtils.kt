package com.baidu.dumate.util

import android.content.Context

/** dp to pixel conversion with the given context's display density, rounded to the nearest pixel. */
object DensityUtils {

    fun dpToPx(context: Context, dp: Int): Int = dpToPx(context, dp.toFloat())

    fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dp(context: Context, dp: Int): Int = dpToPx(context, dp)
}
