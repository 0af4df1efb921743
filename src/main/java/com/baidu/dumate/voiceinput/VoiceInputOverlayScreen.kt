/*
 * Draws the voice-input overlay as a bottom panel: a 260 dp background image pinned to the bottom
 * edge, with a bottom-centered column of tip text, two side buttons and the main send area stacked
 * over it. Every visual comes from the single VoiceInputUiState passed in, and the composable
 * keeps no state of its own. It only maps fields to child flags: the gesture zone decides which
 * side button is active, an asrState of RECOGNIZING switches the send area, and volumePercent is
 * passed straight through.
 */
package com.baidu.dumate.voiceinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.baidu.dumate.R

@Composable
fun VoiceInputOverlayScreen(
    state: VoiceInputUiState,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp.dp
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // 底部弹层背景
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(260.dp)
                .paint(
                    painter = painterResource(id = R.drawable.bg_voice_input),
                    contentScale = ContentScale.FillBounds,
                ),
        )

        // The weighted tip box takes whatever height is left after the fixed-height rows, and its
        // BottomCenter alignment keeps the tip text just above the 32 dp spacer and the buttons.
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 提示文案区（靠近主按钮上方）
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                TipArea(tip = state.tip)
            }

            Spacer(modifier = Modifier.height(32.dp))

            // 两侧按钮
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The ±42 dp offsets push each side button outward past the row edges without
                // changing its layout size. At most one button is active, because gestureZone
                // holds a single value.
                CancelButton(
                    isActive = state.gestureZone == VoiceGestureZone.CANCEL_SEND,
                    modifier = Modifier
                        .offset(x = (-42).dp)
                        .align(Alignment.CenterStart),
                )

                EditButton(
                    isActive = state.gestureZone == VoiceGestureZone.EDIT,
                    modifier = Modifier
                        .offset(x = 42.dp)
                        .align(Alignment.CenterEnd),
                )
            }

            // 主按钮区
            Box(
                modifier = Modifier
                    .height(110.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // The upward 28 dp offset only moves where the send area is drawn, not its 110 dp
                // slot, so it overlaps the button row above. isRecognizing is true only for
                // RECOGNIZING.
                SendArea(
                    volumePercent = state.volumePercent,
                    modifier = Modifier.offset(y = (-28).dp),
                    isRecognizing = state.asrState == AsrState.RECOGNIZING,
                )
            }
        }
    }
}
