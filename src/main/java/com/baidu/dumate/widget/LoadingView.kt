/*
 * Shows a centred vertical column with a 32dp loading icon over a grey "加载中..." label, and spins
 * the icon while the view is attached and visible. The attach, detach and visibility callbacks
 * drive one shared rotation animator through startAnimation and stopAnimation. startAnimation does
 * nothing if the animator is already running. stopAnimation cancels it and turns the icon back
 * upright.
 */
package com.baidu.dumate.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.util.DensityUtils

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context).apply {
        setImageResource(R.drawable.ic_dumate_loading)
    }

    private val textView = TextView(context).apply {
        text = "加载中..."
        textSize = 14f
        gravity = Gravity.CENTER
        setTextColor(android.graphics.Color.parseColor("#818999"))
    }

    /**
     * Spins one full turn every 900 ms at constant speed. It repeats until cancel() is called.
     */
    private val rotationAnimator = ObjectAnimator.ofFloat(iconView, View.ROTATION, 0f, 360f).apply {
        duration = 900L
        repeatCount = ObjectAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER

        addView(
            iconView,
            LayoutParams(
                DensityUtils.dpToPx(context, 32),
                DensityUtils.dpToPx(context, 32)
            )
        )

        addView(
            textView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = DensityUtils.dpToPx(context, 12)
            }
        )
    }

    fun startAnimation() {
        // Without this check, a second call would restart the animator and make the icon jump back
        // to 0°.
        if (!rotationAnimator.isStarted) {
            rotationAnimator.start()
        }
    }

    fun stopAnimation() {
        rotationAnimator.cancel()
        // cancel() leaves the icon at whatever angle it had reached, so the angle is reset here to
        // show it upright.
        iconView.rotation = 0f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    /**
     * The visibility passed in belongs to changedView, which may be an ancestor rather than this
     * view.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visibility can change while the view is detached. Starting only when attached leaves the
        // first start to onAttachedToWindow.
        if (visibility == VISIBLE && isAttachedToWindow) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }
}
