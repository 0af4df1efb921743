package com.baidu.dumate.conversation.ui.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds

internal object PreviewComposables {
    /**
     * The band's height is the smallest of the box width, sweepSize and the box height, so it
     * never overflows. clipToBounds keeps SweepLight's drawing inside the band.
     */
    val boxContent: @Composable BoxWithConstraintsScope.() -> Unit = {
        val sweepHeight = minOf(maxWidth, sweepSize, maxHeight)
        Box(
            modifier = Modifier.fillMaxWidth().height(sweepHeight)
                .clipToBounds().background(sweepEdgeColor),
            contentAlignment = Alignment.TopStart
        ) {
            SweepLight()
        }
    }
}
