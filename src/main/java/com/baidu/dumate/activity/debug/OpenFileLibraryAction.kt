/*
 * Opens the file library screen from the debug activity when invoked.
 */
package com.baidu.dumate.activity.debug

import android.content.Intent
import com.baidu.dumate.activity.FileLibraryActivity

/**
 * 调试页：打开 FileLibraryActivity，若栈内已有实例则清掉其上方页面并复用。
 */
class OpenFileLibraryAction(
    private val activity: DuMateDebugActivity,
) : () -> Unit {
    override fun invoke() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance and delivers the intent to it
        // instead of creating a new one.
        activity.startActivity(
            Intent(activity, FileLibraryActivity::class.java)
                .addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
        )
    }
}
