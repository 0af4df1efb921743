/*
 * Shows share, result and persistent toasts, and returns a ToastHandle where the caller may
 * dismiss one. Share toasts go through ShareToastWindow. Result and persistent toasts are tagged
 * TextViews added to the Activity's decor view. Each decor-view show first removes any view
 * carrying either tag, so a new toast replaces the previous one.
 */
package com.baidu.dumate.util

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.baidu.dumate.R
import com.baidu.dumate.share.ui.ShareToastWindow
import com.baidu.tzeditor.base.utils.ToastUtils

/**
 * 项目级 Toast 工具：分享 Toast（ShareToastWindow）、结果 Toast、常驻 Toast，
 * 通过 ToastHandle 接口统一提供 dismiss/isShowing。
 */
object ToastHelper {

    interface ToastHandle {
        fun dismiss()
        fun isShowing(): Boolean
    }

    private class ShareToastHandle(private val window: ShareToastWindow) : ToastHandle {
        override fun dismiss() {
            window.dismiss()
        }

        override fun isShowing(): Boolean {
            return window.isShowing()
        }
    }

    private class ViewToastHandle(private val view: View) : ToastHandle {
        override fun dismiss() {
            removeFromParent(view)
        }

        override fun isShowing(): Boolean {
            // Any removal leaves the view without a parent and makes this false: dismiss, the
            // result timer, or clearToasts from a later show.
            return view.parent != null
        }
    }

    private fun tryAddView(container: ViewGroup, view: View): Boolean {
        return runCatching {
            // These params center the card in the decor view. An addView that throws, for example
            // for a view that already has a parent, is reported as false.
            container.addView(
                view,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }.isSuccess
    }

    private fun clearToasts(container: ViewGroup) {
        // Walks backwards so that removing a child does not shift the indices still to be visited.
        for (index in container.childCount - 1 downTo 0) {
            val child = container.getChildAt(index)
            if (child.tag == "du_mate_toast_persistent" || child.tag == "du_mate_toast_result") {
                container.removeView(child)
            }
        }
    }

    /**
     * Resolves the Activity from any Context and removes only result-tagged children, leaving
     * persistent toasts attached.
     */
    private fun clearResultToasts(context: Context?) {
        if (context == null) return
        val activity = ActivityLookup.findActivity(context) ?: return
        val decorView = activity.window.decorView as? ViewGroup ?: return
        for (index in decorView.childCount - 1 downTo 0) {
            val child = decorView.getChildAt(index)
            if (child.tag == "du_mate_toast_result") {
                decorView.removeView(child)
            }
        }
    }

    private fun createToastView(context: Context, text: CharSequence, tag: String): View? {
        return runCatching {
            // Inflating with a null root drops the layout's own params, and tryAddView supplies
            // them. A failed inflation, or a root that is not a TextView, yields null.
            val toastView = LayoutInflater.from(context)
                .inflate(R.layout.toast_html_card_action, null) as TextView
            toastView.text = text
            toastView.tag = tag
            toastView
        }.getOrNull()
    }

    private fun removeFromParent(view: View) {
        try {
            (view.parent as? ViewGroup)?.removeView(view)
        } catch (_: Exception) {
        }
    }

    /**
     * 创建分享发布进度 Toast。返回 null 表示创建失败。
     */
    fun createShareToast(
        activity: Activity?,
        @StringRes messageRes: Int = R.string.file_share_publishing
    ): ToastHandle? {
        val window = ShareToastWindow.show(activity, messageRes) ?: return null
        return ShareToastHandle(window)
    }

    /**
     * 显示分享 Toast，可带回调。
     */
    fun showShareToast(activity: Activity?, message: CharSequence, onDismiss: (() -> Unit)? = null) {
        ShareToastWindow.showMessage(activity, message, onDismiss)
    }

    /**
     * 按字符串资源显示分享 Toast。
     */
    fun showToast(activity: Activity?, @StringRes messageRes: Int) {
        if (activity == null) return
        showShareToast(activity, activity.getString(messageRes))
    }

    /**
     * 结果 Toast：优先加到 Activity 的 decorView 上并在 2 秒后移除；
     * 无可用 Activity 时使用 ToastUtils 显示。
     */
    fun showResultToast(context: Context?, message: CharSequence) {
        if (context == null) return
        val activity = ActivityLookup.findActivity(context)
        // A missing, finishing or destroyed Activity cannot take the view, so this path hands the
        // inflated card to ToastUtils instead.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            val toastView = LayoutInflater.from(context).inflate(R.layout.toast_html_card_action, null) as TextView
            toastView.text = message
            ToastUtils.getInstance().showView(toastView)
            return
        }

        val container = activity.window.decorView as? ViewGroup ?: return
        clearToasts(container)
        val toastView = createToastView(activity, message, "du_mate_toast_result") ?: return
        if (!tryAddView(container, toastView)) return
        // Removes the card after 2000 ms. If a later show has already cleared it, the view has no
        // parent and this does nothing.
        toastView.postDelayed({ removeFromParent(toastView) }, 2000L)
    }

    /**
     * 在 Activity 级以独立 Toast 显示消息，可通过返回 handle 手动取消。
     */
    fun showPersistentToast(activity: Activity?, message: CharSequence): ToastHandle? {
        val ctx = activity
        // Null is returned here and whenever the decor view, inflation or add fails, so a non-null
        // handle refers to a view that was attached.
        if (ctx == null || ctx.isFinishing || ctx.isDestroyed) return null

        val container = ctx.window.decorView as? ViewGroup ?: return null
        clearToasts(container)
        val toastView = createToastView(ctx, message, "du_mate_toast_persistent") ?: return null
        if (!tryAddView(container, toastView)) return null
        // No timer is set, so the view stays until the handle's dismiss or the next toast shown on
        // this decor view.
        return ViewToastHandle(toastView)
    }
}
