/*
 * Shows a caller-filled panel view in a bottom sheet. The content is set once in init, and the
 * dismiss variants either skip the collapse animation or bail out when the host is gone.
 */
package com.baidu.dumate.share.ui

import android.app.Activity
import android.view.View
import com.baidu.dumate.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 承载分享面板的底部弹窗，内容为调用方已填充的面板视图。
 */
class ShareDialog(
    private val activity: Activity,
    contentView: View
) : BottomSheetDialog(activity, R.style.BottomSheetDialogTheme) {

    init {
        setContentView(contentView)
    }

    fun isDisplayed(): Boolean = isShowing

    /** 立即关闭，不走收起动画。 */
    fun dismissNow() {
        dismissWithAnimation = false
        dismiss()
    }

    /** 宿主已销毁或弹窗未显示时什么也不做。 */
    fun dismissSafely() {
        if (!isShowing || activity.isDestroyed) return
        // runCatching swallows any exception dismiss throws, so callers never see a failure.
        runCatching { dismiss() }
    }
}
