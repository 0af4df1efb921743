/*
 * Adds an ExposureTrackerElement to this modifier chain; the threshold defaults to 0f and the
 * duration to 1000 ms.
 */
package com.baidu.tzeditor.base.view.exposure

import androidx.compose.ui.Modifier

fun Modifier.trackExposure(
    exposureThreshold: Float = 0f,
    durationMillis: Long = 1000L,
    onExposed: () -> Unit,
): Modifier = this.then(
    ExposureTrackerElement(
        exposureThreshold = exposureThreshold,
        durationMillis = durationMillis,
        onExposed = onExposed,
    )
)
