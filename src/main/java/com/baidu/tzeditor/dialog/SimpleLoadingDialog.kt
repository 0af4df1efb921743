/*
 * Shows a non-cancelable loading dialog with a Lottie animation. The constructor chooses a layout
 * by whether tips is null: a 130dp layout with a text view when tips is given, or a 110dp
 * text-free one when it is null. onCreate installs that layout and sizes the window to a square.
 * show and dismiss start and stop the animation.
 */
package com.baidu.tzeditor.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.internal.StabilityInferred
import com.airbnb.lottie.LottieAnimationView
import com.baidu.dumate.R
import com.baidu.dumate.databinding.DialogLoadingEmptyLayoutBinding
import com.baidu.dumate.databinding.DialogLoadingEmptyNoTextLayoutBinding
import com.baidu.tzeditor.base.utils.DensityUtils

@StabilityInferred(parameters = 0)
class SimpleLoadingDialog : AlertDialog {

    val tips : String?
    private val layoutBinding : DialogLoadingEmptyLayoutBinding
    private val noTextLayoutBinding : DialogLoadingEmptyNoTextLayoutBinding
    private var tipsView: TextView? = null
    private var rootView: View
    private var lottieView : LottieAnimationView
    private val sizeDp: Float

    /**
     * Both bindings are inflated here even though only the one chosen below is displayed.
     */
    constructor(context: Context, tips : String? = null) : super(context, R.style.DialogStyle) {
        this.tips = tips
        layoutBinding = DialogLoadingEmptyLayoutBinding.inflate(LayoutInflater.from(context))
        noTextLayoutBinding = DialogLoadingEmptyNoTextLayoutBinding.inflate(LayoutInflater.from(context))
        // Without tips the smaller layout that has no text view is used
        if (tips == null) {
            rootView = noTextLayoutBinding.root
            lottieView = noTextLayoutBinding.lottieCommonDialog
            sizeDp = 110F
        } else {
            rootView = layoutBinding.root
            tipsView = layoutBinding.tvTips
            lottieView = layoutBinding.lottieCommonDialog
            sizeDp = 130F
        }
    }

    private fun setupWindow() {
        // In the no-text layout tipsView stays null, so no text is set.
        tipsView?.setText(tips)
        window?.let { window ->
            window.attributes = window.attributes?.apply {
                this.width = DensityUtils.dp2px(sizeDp)
                this.height = DensityUtils.dp2px(sizeDp)
                this.alpha = 1.0f
                this.dimAmount = 0.5f
            }
        }
        // Back presses and outside touches cannot close the dialog, so callers must call dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun dismiss() {
        super.dismiss()
        // Cancelling here stops the animation once the dialog is hidden.
        lottieView.cancelAnimation()
    }

    override fun show() {
        super.show()
        // Playback starts after super.show, which creates the dialog on first show and so runs
        // onCreate to attach the content view.
        lottieView.playAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before setupWindow adjusts the window attributes.
        setContentView(rootView)
        setupWindow()
    }
}
