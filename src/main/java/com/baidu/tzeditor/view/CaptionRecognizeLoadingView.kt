/*
 * A fixed-height caption-recognition progress panel that builds itself in init: it inflates its
 * layout, starts the loading animation and shows a progress of 0. setProgress rewrites the
 * progress text. The cancel text removes the panel from the Activity content root, then calls the
 * listener given to setCancelListener.
 */
package com.baidu.tzeditor.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.DensityUtils
import com.baidu.tzeditor.base.utils.StringUtils

class CaptionRecognizeLoadingView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private lateinit var loadingLayout: LinearLayout
    private lateinit var statusAnimation: LottieAnimationView
    private lateinit var progressText: TextView
    private lateinit var cancelText: TextView
    private var progress = 0

    interface CancelListener {
        fun onCancel()
    }

    init {
        initViews()
    }

    private fun initViews() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(93f))
        LayoutInflater.from(context).inflate(R.layout.view_caption_recognize_loading, this)
        setBackgroundColor(resources.getColor(R.color.color_ff211e2e))
        loadingLayout = findViewById(R.id.loading_ll)
        statusAnimation = findViewById(R.id.loading_status_lav)
        progressText = findViewById(R.id.loading_progress_tv)
        cancelText = findViewById(R.id.cancel_tv)
        // Being clickable, the panel consumes touches on its area. The topMargin cast below needs
        // loading_ll's layout params to be FrameLayout ones, which holds when it is a direct child
        // of this view.
        isClickable = true

        (loadingLayout.layoutParams as LayoutParams).topMargin = DensityUtils.dp(44f)

        cancelText.setOnClickListener {
            dismiss()
            // setCancelListener must be called before the user can tap cancel, because reading an
            // unset lateinit listener throws.
            cancelListener.onCancel()
        }
        statusAnimation.playAnimation()
        setProgress(progress)
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        val recognizeProgressText =
            StringUtils.formatString(R.string.caption_recognize_progress, progress)
        progressText.text = recognizeProgressText
    }

    fun dismiss() {
        // The panel is removed only when its context is itself an Activity and it sits directly in
        // android.R.id.content; otherwise it stays attached.
        if (context is Activity) {
            val activity = context as Activity
            val rootView = activity.findViewById<FrameLayout>(android.R.id.content)
            rootView.removeView(this)
        }
    }

    private lateinit var cancelListener: CancelListener

    fun setCancelListener(cancelListener: CancelListener) {
        this.cancelListener = cancelListener
    }
}
