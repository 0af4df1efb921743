/*
 * Shows a bottom-anchored dialog with a looping Lottie animation, a close button and an action
 * button that opens a web page through the scheme dispatcher. show() fixes the order: set the
 * layout, wire the views, style the window, show it, then size it and log an impression. The
 * action path logs a click, dispatches the page, records it in GrowthPageStatusCache and
 * dismisses.
 */
package com.baidu.dumate.module.growth

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.baidu.dumate.R
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.scheme.SchemeService
import com.baidu.ubc.UbcLogger

/**
 * 成长计划引导弹窗
 */
class GrowthGuideDialog(private val hostActivity: Activity) : Dialog(
    hostActivity,
    R.style.DialogStyle
) {

    /**
     * 绑定视图控件
     */
    fun bindViews() {
        // Must run after setContentView because the views are looked up in the dialog's content,
        // which is why show() calls it second.
        val lottieView = findViewById<LottieAnimationView>(R.id.lottieGrowthOpGuide)
        lottieView.setAnimation(R.raw.lottie_growth_op_entrance_guide)
        // The animation loops forever, so dismiss() has to stop it explicitly.
        lottieView.repeatCount = LottieDrawable.INFINITE
        lottieView.playAnimation()

        findViewById<View>(R.id.ivGrowthOpGuideClose).setOnClickListener { onCloseClick(it) }
        findViewById<View>(R.id.btnGrowthOpGuideAction).setOnClickListener { onActionClick(it) }

        // 设置弹窗属性
        setCancelable(true)
        // The back key closes the dialog, but taps on the dimmed area do not.
        setCanceledOnTouchOutside(false)
    }

    /**
     * 关闭按钮点击处理
     *
     * @param view 被点击的视图
     */
    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * 操作按钮点击处理（打开成长计划页面）
     *
     * @param view 被点击的视图
     */
    private fun onActionClick(view: View) {
        UbcLogger.reportRechargeBannerFunction("成长计划")
        Log.d("GrowthUBC", "sendNewFunctionPopupGoClick(成长计划)")
        openGrowthPage()
        dismiss()
    }

    /**
     * 安全地关闭弹窗
     */
    override fun dismiss() {
        val lottieView = findViewById<LottieAnimationView>(R.id.lottieGrowthOpGuide)
        // The safe calls allow for the lookup finding no view, as when dismiss() runs before
        // show() has set the layout.
        lottieView?.cancelAnimation()
        lottieView?.clearAnimation()
        // Any exception from the base dismiss is swallowed, so closing never throws to the caller.
        try {
            super.dismiss()
        } catch (e: Throwable) {
            // 忽略关闭时的异常
        }
    }

    /**
     * 应用窗口尺寸：根据屏幕宽度计算并设置为宽度，高度自适应
     */
    private fun applyWindowSize() {
        window?.setLayout(calculateWidth(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * 应用窗口样式：透明背景、深色遮罩、无内边距、底部居中
     */
    private fun applyWindowStyle() {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)
            setDimAmount(0.7f)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            // 距底部 24dp
            attributes = attributes.apply {
                // With bottom gravity, y lifts the window up from the bottom edge; at density 2.0
                // this is 48px.
                y = dpToPx(24)
            }
        }
    }

    /**
     * dp 转 px 工具方法
     */
    private fun dpToPx(dp: Int): Int {
        // toInt() truncates: 370dp at density 2.75 gives 1017.5, which is returned as 1017.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), hostActivity.resources.displayMetrics
        ).toInt()
    }

    /**
     * 跳转成长计划页面
     */
    private fun openGrowthPage() {
        val url = RequestUrls.boosterPlanUrl()
        val uri = Uri.Builder()
            .scheme(SchemeService.getSchemeName())
            .authority("webview")
            .appendPath("open")
            .appendQueryParameter("url", url)
            .appendQueryParameter("showNavBar", "false")
            .build()
        // Uri.Builder percent-encodes the page address as the url query value, so any ? or & in it
        // stays inside that one parameter.
        SchemeService.dispatchFromActivity(hostActivity, uri)
        GrowthPageStatusCache.markOpened()
    }

    /**
     * 计算弹窗宽度
     *
     * 根据屏幕宽度减去左右边距适配
     * 基准宽度：370dp
     */
    private fun calculateWidth(): Int {
        // 基准宽度 370dp
        val designWidth = dpToPx(370)
        // The design width is capped so the dialog keeps 12dp of total side margin. At density 3.0
        // on a 1080px screen: 1110 against 1080−36=1044 gives 1044, while a 1440px screen keeps
        // 1110.
        return designWidth.coerceAtMost(hostActivity.resources.displayMetrics.widthPixels - dpToPx(12))
    }

    override fun show() {
        setContentView(R.layout.dialog_growth_op_guide)
        bindViews()
        applyWindowStyle()
        super.show()
        applyWindowSize()
        UbcLogger.reportNewFunctionPopupShow("成长计划")
        Log.d("GrowthUBC", "sendNewFunctionPopupShow(成长计划)")
    }

    companion object
}
