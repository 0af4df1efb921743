/*
 * Provides a Compose lambda that runs inside BoxWithConstraints and draws a scanning image
 * sweeping over and over from the top to the bottom of its container. The container's maxHeight
 * sets both the image height and how far it travels. An infinite linear transition drives the
 * vertical offset from 0 to 1 of that distance.
 */
package com.baidu.dumate.activity.camera

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.baidu.dumate.R

object ScanningOverlayComposables {
    /**
     * The receiver must be BoxWithConstraintsScope because maxHeight comes from the incoming
     * constraints.
     */
    val scanningOverlay: @Composable BoxWithConstraintsScope.() -> Unit = {
        // 扫描图高度取容器高度的固定比例，在剩余高度内自上而下循环移动。
        val scanningHeight = maxHeight * 0.17307693f
        val travelDistance = maxHeight - scanningHeight
        val transition = rememberInfiniteTransition(label = "scanning")
        val progress by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 2500, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "scanning-progress"
        )

        Box(
            modifier = Modifier
                .offset(y = travelDistance * progress)
                .fillMaxWidth()
                .height(scanningHeight)
        ) {
            // FillBounds stretches the drawable to the full width and the computed height,
            // ignoring its aspect ratio.
            Image(
                painter = painterResource(id = R.drawable.img_loading_scanning),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(scanningHeight),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
