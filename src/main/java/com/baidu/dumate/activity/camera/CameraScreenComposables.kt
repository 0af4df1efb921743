/*
 * Holds shared composable lambdas for the camera screen's slots. The box overlay draws nothing,
 * and panel slots 2 through 8 all render CameraHeader.
 */
package com.baidu.dumate.activity.camera

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object CameraScreenComposables {
    /**
     * The empty body means placing this overlay in a Box adds no content.
     */
    val boxOverlayContent: @Composable BoxScope.() -> Unit = {}

    /**
     * Slots 2 to 8 are identical, so whichever slot a caller picks, it shows the same header.
     */
    val panelContent2: @Composable () -> Unit = { CameraHeader() }
    val panelContent3: @Composable () -> Unit = { CameraHeader() }
    val panelContent4: @Composable () -> Unit = { CameraHeader() }
    val panelContent5: @Composable () -> Unit = { CameraHeader() }
    val panelContent6: @Composable () -> Unit = { CameraHeader() }
    val panelContent7: @Composable () -> Unit = { CameraHeader() }
    val panelContent8: @Composable () -> Unit = { CameraHeader() }
}
