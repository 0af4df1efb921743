/*
 * Shows a full-screen overlay with denoise progress: a Lottie animation, a progress label and a
 * cancel/retry button. initViews inflates the layout, starts the animation and shows progress 0.
 * Callers then push values through updateProgress, and setHasAll picks which progress string is
 * used. The button either restarts the loading state or removes the overlay from the activity's
 * content frame.
 */
package com.baidu.tzeditor.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.MainHandler
import com.baidu.tzeditor.base.utils.StringUtils

/**
 * 降噪异步操作Loading页
 *
 */
class DenoiseLoadingView : FrameLayout {
    private lateinit var loadingLayout: LinearLayout
    private lateinit var loadingStatusAnim: LottieAnimationView
    private lateinit var loadingStatusIcon: ImageView
    private lateinit var loadingProgressText: TextView
    private lateinit var cancelOrRetryText: TextView
    private var progress: Int = 0
    val dismissDelayed: Long = 3000

    private var hasAll: Boolean = false

    /**
     * Kept as a single instance so removeCallbacks can match the same Runnable that was posted to
     * the main handler.
     */
    private val dismissRunnable: Runnable = Runnable {
        dismiss()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private fun initViews() {
        layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        LayoutInflater.from(context).inflate(R.layout.view_denoise_loading, this)
        loadingLayout = findViewById(R.id.loading_ll)
        loadingStatusAnim = findViewById(R.id.loading_status_lav)
        loadingStatusIcon = findViewById(R.id.loading_status_iv)
        loadingProgressText = findViewById(R.id.loading_progress_tv)
        cancelOrRetryText = findViewById(R.id.cancel_or_retry_tv)
        cancelOrRetryText.setOnClickListener(::onCancelOrRetryClick)

        loadingStatusIcon.visibility = GONE
        loadingStatusAnim.playAnimation()
        updateProgress(progress)
        this.setOnClickListener(::onRootClick) //拦截Click事件
    }

    private fun onCancelOrRetryClick(view: View) {
        // Cancels any pending dismissRunnable first, so a scheduled dismiss cannot close the
        // overlay right after a retry.
        MainHandler.getHandler().removeCallbacks(dismissRunnable)
        // The label text doubles as the state. If it shows the retry string, the animation
        // restarts at 0% and the label switches to cancel; any other text dismisses.
        if (cancelOrRetryText.text == context.getString(R.string.retry)) {
            loadingStatusIcon.visibility = GONE
            loadingStatusAnim.visibility = VISIBLE
            loadingStatusAnim.playAnimation()
            updateProgress(0)
            cancelOrRetryText.text = context.getString(R.string.cancel)
        } else {
            dismiss()
        }
    }

    //拦截Click事件
    private fun onRootClick(view: View) {
    }

    fun dismiss() {
        // Does nothing when the context is not an Activity or the activity is finishing. Otherwise
        // it removes this view from the android.R.id.content frame if it is attached.
        if (context is Activity) {
            val activity = context as Activity
            if (activity.isFinishing) {
                return
            }
            val parent = activity.findViewById<FrameLayout>(android.R.id.content)
            if (this.parent != null) {
                parent.removeView(this)
            }
        }
    }

    /**
     * 更新降噪进度
     */
    fun updateProgress( progress: Int) {
        // Black at alpha 0x80 (about 50%), reapplied on every update.
        setBackgroundColor(Color.parseColor("#80000000"))
        this.progress = progress
        // hasAll is read only here, so setHasAll must come before the next updateProgress to
        // change the label. For example, progress 40 with hasAll false formats
        // denoise_one_progress with 40.
        val text = if (hasAll.not()){
            StringUtils.getString(R.string.denoise_one_progress, progress)
        }else{
            StringUtils.getString(R.string.denoise_all_progress, progress)
        }
        loadingProgressText.text = text
    }

    fun setHasAll(hasAll: Boolean) {
        this.hasAll = hasAll
    }

    /**
     * 回调接口
     */
    interface DenoiseListener

    public fun setListener(denoiseListener: DenoiseLoadingView.DenoiseListener) {

    }
}
