/*
 * Static entry point for Java callers that returns the host Activity of a Context, with no lookup
 * logic of its own.
 */
package com.baidu.dumate.util

import android.app.Activity
import android.content.Context
import com.baidu.tzeditor.base.utils.AppContextHolder
import kotlin.jvm.JvmStatic

/**
 * 解析 [Context] 对应的宿主 [Activity]，委托给 [AppContextHolder.findActivity]。
 */
object ActivityLookup {

    @JvmStatic
    fun findActivity(context: Context): Activity {
        return AppContextHolder.findActivity(context)
    }
}
