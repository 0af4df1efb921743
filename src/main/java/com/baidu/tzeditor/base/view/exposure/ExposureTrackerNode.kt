package com.baidu.tzeditor.base.view.exposure

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The node behind Modifier.trackExposure: once the visible share of the element's area reaches
 * exposureThreshold and stays there for durationMillis, onExposed runs, once per node. Leaving the
 * screen before that cancels the countdown.
 */
internal class ExposureTrackerNode(
    var exposureThreshold: Float,
    var durationMillis: Long,
    var onExposed: () -> Unit,
) : Modifier.Node(), GlobalPositionAwareModifierNode {
    private var exposed = false
    private var countdown: Job? = null

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        if (exposed) return
        val area = coordinates.size.width.toFloat() * coordinates.size.height
        val visible = coordinates.boundsInWindow()
        val fraction = if (area > 0f) visible.width * visible.height / area else 0f
        if (fraction > 0f && fraction >= exposureThreshold) {
            if (countdown == null) {
                countdown = coroutineScope.launch {
                    delay(durationMillis)
                    exposed = true
                    onExposed()
                }
            }
        } else {
            countdown?.cancel()
            countdown = null
        }
    }

    override fun onDetach() {
        // The node's coroutine scope is cancelled on detach; a later attach starts a new countdown.
        countdown = null
    }
}
