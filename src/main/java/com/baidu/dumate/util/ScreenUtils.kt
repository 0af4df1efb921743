package com.baidu.dumate.util

import android.annotation.SuppressLint
import android.content.res.Resources

object ScreenUtils {

    /** The system status bar height in pixels, 0 where the platform declares none. */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getStatusBarHeight(resources: Resources): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    fun statusBarHeight(resources: Resources): Int = getStatusBarHeight(resources)
}
