/*
 * Composables for a press-and-hold voice input overlay: a cancel button and an edit button tilted
 * in opposite directions, a send area and a tip banner. Each function is stateless and draws only
 * from its arguments, so the caller decides which button is active, whether recognition is
 * running, the volume level and the tip text. Active buttons switch to white text, a coloured
 * background drawable and a "release to…" label.
 */
package com.baidu.dumate.voiceinput

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R

@Composable
fun CancelButton(isActive: Boolean, modifier: Modifier = Modifier) {
    // Only the inactive colour comes from resources; the active colour is always white.
    val textColor = if (isActive) Color.White else colorResource(R.color.voice_button_text_inactive)
    val text = if (isActive) "松手取消发送" else "取消发送"
    val bgRes = if (isActive) R.drawable.bg_cancel_voice_red else R.drawable.bg_cancel_voice_gray

    // The -15 degree tilt mirrors the +15 in EditButton. Rotation only changes drawing, so the
    // layout slot is still an unrotated 206x72 dp box.
    Box(
        modifier = modifier
            .rotate(-15f)
            .width(206.dp)
            .height(72.dp),
        contentAlignment = Alignment.Center
    ) {
        // FillBounds stretches the drawable to the full 206x72 box, ignoring its aspect ratio. The
        // null description marks it as decorative.
        Image(
            painter = painterResource(bgRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        // The offset moves the label 2 dp left and 3 dp up without changing layout; EditButton
        // uses +2 dp on x, so the two labels mirror each other.
        Text(
            text = text,
            modifier = Modifier
                .offset(x = (-2).dp, y = (-3).dp),
            color = textColor,
            fontSize = 14.sp
        )
    }
}

@Composable
fun EditButton(isActive: Boolean, modifier: Modifier = Modifier) {
    // The colour and label follow the same rule as CancelButton; only the label and drawables
    // differ.
    val textColor = if (isActive) Color.White else colorResource(R.color.voice_button_text_inactive)
    val text = if (isActive) "松手编辑文字" else "去编辑"
    val bgRes = if (isActive) R.drawable.bg_go_edit_blue else R.drawable.bg_go_edit_gray

    Box(
        modifier = modifier
            .rotate(15f)
            .width(206.dp)
            .height(72.dp),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(bgRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        Text(
            text = text,
            modifier = Modifier
                .offset(x = 2.dp, y = (-3).dp),
            color = textColor,
            fontSize = 14.sp
        )
    }
}

@Composable
fun SendArea(volumePercent: Int, modifier: Modifier = Modifier, isRecognizing: Boolean = false) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The same label slot shows either the recognizing text or the release-to-send prompt.
        Text(
            text = if (isRecognizing) "识别中" else "松开 发送",
            color = Color.White,
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.height(16.dp))
        // While recognizing, a spinner replaces the waveform and volumePercent is not used.
        if (isRecognizing) {
            // The 20 dp height holds a 20x20 spinner.
            Box(
                modifier = Modifier.height(20.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .width(20.dp)
                        .height(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            }
        } else {
            // volumePercent is passed through unchanged.
            WaveformBars(
                volumePercent = volumePercent
            )
        }
    }
}

@Composable
fun TipArea(tip: String) {
    // An empty tip emits nothing at all, so no space is reserved for the banner.
    if (tip.isEmpty()) return

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // This Box takes its size from the Text. The gradient layer uses matchParentSize, so it
        // fills that size without affecting measurement, and the blur softens its edges.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center
        ) {
            // 模糊渐变背景层
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .blur(12.dp)
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                colorResource(R.color.color_00ffeceb),
                                colorResource(R.color.color_b0ffeceb),
                                colorResource(R.color.color_00ffeceb)
                            )
                        )
                    )
            )
            // The 30 dp horizontal padding widens the Box, and so the gradient, beyond the text
            // itself.
            Text(
                text = tip,
                modifier = Modifier.padding(horizontal = 30.dp, vertical = 0.dp),
                color = colorResource(R.color.voice_tip_text),
                fontSize = 16.sp,
                lineHeight = 32.sp
            )
        }
    }
}
