/*
 * Lays out the guide body as a horizontally centred column: the state's title in bold white 20 sp
 * text, a gap, then the demo banner row. The state and onIntent are passed on unchanged to
 * DemoBannerRow, which draws the demo cards and raises their intents.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * 主体内容区，展示标题与Demo横幅。
 *
 * @param state 当前引导状态
 * @param onIntent 意图分发回调
 * @return 无; 副作用：渲染文案及Demo
 */
class TipsGuideContent(
    private val state: TipsGuideState,
    private val onIntent: (TipsGuideIntent) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = state.title,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 28.sp
            )
            // The gap height reuses tipsIconSize, so changing that size also changes this spacing.
            Spacer(modifier = Modifier.height(tipsIconSize))
            DemoBannerRow(state = state, onIntent = onIntent)
        }
    }
}
