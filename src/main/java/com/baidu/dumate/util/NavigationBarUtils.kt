/*
 * Reads the platform's navigation bar height dimension and returns it converted from pixels to dp,
 * truncated toward zero.
 */
package com.baidu.dumate.util

import android.content.res.Resources

object NavigationBarUtils {

    fun getNavigationBarHeight(resources: Resources): Int {
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            val heightPx = resources.getDimensionPixelSize(resourceId)
            // For example, 126 px at density 3.0 gives 42 dp; zero is returned when the dimension
            // is absent.
            val density = resources.displayMetrics.density
            (heightPx / density).toInt() // dp转换
        } else {
            0
        }
    }
}
