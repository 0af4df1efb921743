/*
 * Builds a new translucent dialog on each show call, fills it with a ComposeView that recomposes
 * the overlay from the view model's state and the shutter bounds, and returns the shown dialog to
 * the caller.
 */
package com.baidu.dumate.activity.camera.guide

import android.app.Dialog
import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ComposeView

/**
 * Shows [TipsGuideOverlay] full screen above the camera, driven by the activity's
 * [TipsGuideViewModel]; the back key dismisses through the view model.
 */
class TipsGuideDialog private constructor() {

    fun show(activity: ComponentActivity, viewModel: TipsGuideViewModel, shutterBounds: State<Rect?>): Dialog {
        val dialog = ComponentDialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        // Back only sends the intent; the dialog is not closed here.
        dialog.onBackPressedDispatcher.addCallback(dialog) {
            viewModel.handleIntent(TipsGuideIntent.DismissIntent)
        }
        dialog.setContentView(
            ComposeView(dialog.context).apply {
                setContent {
                    val state by viewModel.state.collectAsState()
                    // Reading shutterBounds.value here recomposes the overlay whenever the bounds
                    // change.
                    TipsGuideOverlay(state, shutterBounds.value, viewModel::handleIntent)
                }
            },
        )
        dialog.show()
        return dialog
    }

    companion object {
        /**
         * Created once, on first access.
         */
        val instance: TipsGuideDialog by lazy { TipsGuideDialog() }
    }
}
