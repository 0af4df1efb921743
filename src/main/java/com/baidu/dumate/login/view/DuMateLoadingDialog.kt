/*
 * Shows a modal dialog with a continuously spinning icon and an optional tip line, and closes
 * itself when the hosting lifecycle owner is destroyed. show registers an observer on the owner
 * found through the context's wrapper chain and starts the rotation; dismiss removes the observer
 * and stops the rotation before closing.
 */
package com.baidu.dumate.login.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.baidu.dumate.R

class DuMateLoadingDialog(context: Context, private val tipText: String?) :
    AlertDialog(context, R.style.DialogStyle) {

    private lateinit var loadingIcon: ImageView
    private lateinit var tipView: TextView
    private var rotateAnimator: ObjectAnimator? = null

    // Dismisses the dialog when the hosting lifecycle is destroyed
    private val hostLifecycleObserver = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_dumate_loading, null)
        setContentView(view)

        loadingIcon = view.findViewById(R.id.iv_loading)
        tipView = view.findViewById(R.id.tv_loading_tip)

        // A null or empty tip hides the text view entirely.
        if (tipText.isNullOrEmpty()) {
            tipView.visibility = View.GONE
        } else {
            tipView.text = tipText
        }

        // Back presses and outside touches do not close it; only dismiss or the host's destruction
        // does.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.attributes = window?.attributes?.apply {
            dimAmount = 0.5f
        }
    }

    override fun show() {
        // super.show runs onCreate on first show, so loadingIcon is set before startRotation uses
        // it.
        super.show()
        hostLifecycleOwner()?.lifecycle?.addObserver(hostLifecycleObserver)
        startRotation()
    }

    override fun dismiss() {
        hostLifecycleOwner()?.lifecycle?.removeObserver(hostLifecycleObserver)
        stopRotation()
        // Any exception from the underlying dismiss is caught and dropped.
        runCatching { super.dismiss() }
    }

    private fun startRotation() {
        // Repeated show calls keep the running animator instead of starting a second one.
        if (rotateAnimator?.isRunning == true) return
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, View.ROTATION, 0f, 360f).apply {
            // One full turn every 900 ms at constant speed, repeating until cancelled.
            duration = 900L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun stopRotation() {
        rotateAnimator?.cancel()
        rotateAnimator = null
    }

    /**
     * Unwraps ContextWrapper layers via baseContext and returns the first LifecycleOwner; if none,
     * it checks the innermost context, and a null result means no auto-dismiss is registered.
     */
    private fun hostLifecycleOwner(): LifecycleOwner? {
        var ctx: Context? = context
        while (ctx is ContextWrapper) {
            if (ctx is LifecycleOwner) return ctx
            ctx = ctx.baseContext
        }
        return ctx as? LifecycleOwner
    }
}
