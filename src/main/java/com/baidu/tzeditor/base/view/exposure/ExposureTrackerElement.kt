/*
 * Connects trackExposure to Compose's modifier node system: create builds an ExposureTrackerNode,
 * and update copies new parameters into the existing node instead of replacing it. As a data
 * class, its equality covers all three fields, including the onExposed lambda.
 */
package com.baidu.tzeditor.base.view.exposure

import androidx.compose.ui.node.ModifierNodeElement

internal data class ExposureTrackerElement(
    private val exposureThreshold: Float,
    private val durationMillis: Long,
    private val onExposed: () -> Unit,
) : ModifierNodeElement<ExposureTrackerNode>() {
    override fun create(): ExposureTrackerNode {
        return ExposureTrackerNode(
            exposureThreshold = exposureThreshold,
            durationMillis = durationMillis,
            onExposed = onExposed,
        )
    }

    override fun update(node: ExposureTrackerNode) {
        node.exposureThreshold = exposureThreshold
        node.durationMillis = durationMillis
        node.onExposed = onExposed
    }
}
