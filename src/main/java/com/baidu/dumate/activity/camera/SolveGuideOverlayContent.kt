/*
 * Composable Box content that shows an OrientationControl at the bottom center, padded 16dp
 * vertically, only when solveSingleLandscape is true. The torch state, device orientation and
 * toggle callback pass straight through to it.
 */
package com.baidu.dumate.activity.camera

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class SolveGuideOverlayContent(
    private val solveSingleLandscape: Boolean,
    private val torchEnabled: Boolean,
    private val deviceOrientation: DeviceOrientation,
    private val onTorchToggle: () -> Unit,
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(boxScope: BoxScope) {
        // align works only with a BoxScope receiver, so the scope is brought in here.
        with(boxScope) {
            // When this is false, the content emits nothing at all.
            if (solveSingleLandscape) {
                OrientationControl(
                    torchEnabled = torchEnabled,
                    deviceOrientation = deviceOrientation,
                    onTorchToggle = onTorchToggle,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(vertical = 16.dp),
                )
            }
        }
    }
}
