/*
 * Builds the content of a bottom panel that lets the user pick one of three model tiers, plus a
 * close button, a section title and a footer note. The panel holds no selection state of its own:
 * the caller passes the current tier, and the checkmark follows it. Each tap first records a
 * diagnostic event for the tier dialog and then calls onSelect or onClose, so the caller decides
 * whether the panel closes or the tier changes. ModelTierPickerContent lays out three TierRow
 * calls, and only the ULTRA row can show the LimitedFreeBadge, when ultraLimitedFree is true.
 */
package com.baidu.dumate.module.modeltier

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R
import com.baidu.dumate.diagnostics.DiagnosticUiRecorder
import com.baidu.tzeditor.base.view.exposure.trackExposure
import com.baidu.ubc.DumateUbcManager

/**
 * 模式选择底部面板内容：顶部标题 + 模式选择块 + 底部提示文字
 */
@Composable
fun ModelTierPickerContent(
    current: ModelTier,
    ultraLimitedFree: Boolean,
    onSelect: (ModelTier) -> Unit,
    onClose: () -> Unit
) {
    // Clip comes before background so the light fill follows the rounded top corners; the 34dp
    // bottom padding keeps the footer clear of the panel's lower edge.
    Column(
        modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
        .background(Color(0xFFF2F5FA))
        .padding(bottom = 34.dp)
    ) {
        // 顶部标题栏
        Box(
            modifier = Modifier.fillMaxWidth().height(56.dp)
        ) {
            // The title carries the exposure hook, so the popup-show report is tied to this text
            // being on screen rather than to composition; 1500L is passed as the duration.
            Text(
                modifier = Modifier.align(Alignment.Center).trackExposure(durationMillis = 1500L, onExposed = { DumateUbcManager.reportModeChoosePopupShow() }),
                text = "模式",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF000000),
            )
            // Remembered so the same interaction source survives recomposition; with indication =
            // null the close icon shows no press ripple.
            val interactionSourceMapMode = remember { MutableInteractionSource() }
            Image(
                painter = painterResource(R.drawable.ic_chat_close),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 16.dp)
                    .size(24.dp)
                    .clickable(
                        interactionSource = interactionSourceMapMode, indication = null
                    ) {
                        // The diagnostic record runs before onClose, so it is still logged if the
                        // caller removes the panel in response.
                        DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.MODEL_TIER_DIALOG, DiagnosticUiRecorder.Target.CLOSE)
                        onClose()
                    },
            )
        }

        // 模式选择块
        Column(
            modifier = Modifier
            .padding(start = 12.dp, top = 8.dp, end = 12.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xCCFFFFFF))
            .border(1.dp, Color(0xFFFFFFFF), RoundedCornerShape(16.dp))
        ) {
            // Only this row forwards ultraLimitedFree; the other two rows keep the false default
            // and never show the limited-free strip.
            TierRow(
                tier = ModelTier.ULTRA,
                iconRes = R.drawable.icon_dimond,
                subtitleBold = "专业：",
                subtitle = "适合专业且复杂的任务，深度推理",
                badgeText = "会员专享",
                limitedFreeBadge = ultraLimitedFree,
                selected = current == ModelTier.ULTRA,
                onClick = {
                    DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.MODEL_TIER_DIALOG, DiagnosticUiRecorder.Target.TIER_ULTRA)
                    onSelect(ModelTier.ULTRA)
                },
            )
            // 0x14 alpha on black is about 8% opacity, giving a faint hairline; the 18dp inset
            // matches the row's horizontal padding so the line lines up with the row content.
            Divider(
                modifier = Modifier.padding(horizontal = 18.dp),
                color = Color(0x14000000),
                thickness = 0.5.dp,
            )
            TierRow(
                tier = ModelTier.TURBO,
                iconRes = R.drawable.icon_pathway,
                subtitleBold = "增强：",
                subtitle = "适合较复杂任务，平衡速度与质量",
                badgeText = "会员专享",
                selected = current == ModelTier.TURBO,
                onClick = {
                    DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.MODEL_TIER_DIALOG, DiagnosticUiRecorder.Target.TIER_TURBO)
                    onSelect(ModelTier.TURBO)
                },
            )
            Divider(
                modifier = Modifier.padding(horizontal = 18.dp),
                color = Color(0x14000000),
                thickness = 0.5.dp,
            )
            // No badgeText is passed here, so the default null hides the badge chip for this tier.
            TierRow(
                tier = ModelTier.STANDARD,
                iconRes = R.drawable.icon_lightning,
                subtitleBold = "标准：",
                subtitle = "适合日常任务，快速响应",
                selected = current == ModelTier.STANDARD,
                onClick = {
                    DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.MODEL_TIER_DIALOG, DiagnosticUiRecorder.Target.TIER_STANDARD)
                    onSelect(ModelTier.STANDARD)
                },
            )
        }

        // 底部提示文字
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The footer icon and text sit in a start-aligned row, so a long note wraps inside the
            // text and does not push the icon.
            Image(
                painter = painterResource(R.drawable.ic_model_tier_tips),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
            Text(
                modifier = Modifier.padding(start = 6.dp),
                text = "更高阶模式可带来更优执行效果，同时消耗更多积分",
                fontSize = 12.sp,
                color = Color(0xFFA2ABBD),
            )
        }
    }
}

/**
 * Draws one selectable tier: icon, name with an optional badge, a two-part subtitle, a checkmark
 * when selected and an optional limited-free strip under the content. The whole row calls onClick;
 * the row does not change selected itself.
 */
@Composable
private fun TierRow(
    tier: ModelTier,
    iconRes: Int,
    subtitleBold: String,
    subtitle: String,
    badgeText: String? = null,
    limitedFreeBadge: Boolean = false,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the full padded area, not just the inner content,
    // responds to taps, with the default press indication.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 18.dp, vertical = 16.dp),
    ) {
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
            // weight(1f) makes the text column take all the width left after the icon, which
            // pushes the checkmark to the end; when the row is not selected the column simply
            // fills that space.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = tier.displayName,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color(0xFF000000),
                    )
                    // A null badgeText leaves no chip and no extra 6dp gap, so the name sits
                    // alone.
                    if (badgeText != null) {
                        Box(
                            modifier = Modifier
                                .padding(start = 6.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(Color(0xFFF6F6FF))
                                .border(0.5.dp, Color(0xFFC7C9FF), RoundedCornerShape(4.dp))
                                .padding(horizontal = 4.dp, vertical = 1.dp)
                        ) {
                            Text(
                                text = badgeText,
                                fontSize = 10.sp,
                                color = Color(0xFF352EFF),
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = subtitleBold,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color(0xFF818999),
                    )
                    Text(
                        text = subtitle,
                        fontSize = 12.sp,
                        color = Color(0xFF818999),
                    )
                }
            }
            // The checkmark is shown only for the row whose tier equals the caller's current
            // value, so at most one row shows it at a time.
            if (selected) {
                Image(
                    painter = painterResource(R.drawable.ic_model_tier_selected),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
        // The 36dp start padding is the 24dp icon plus the 12dp text padding, so the strip lines
        // up under the name and subtitle and not under the icon.
        if (limitedFreeBadge) {
            LimitedFreeBadge(modifier = Modifier.padding(start = 36.dp, top = 6.dp))
        }
    }
}

@Composable
private fun LimitedFreeBadge(modifier: Modifier = Modifier) {
    // The outer gradient uses the same three hues as the inner chip but at low alpha (0x1F is
    // about 12%), giving a pale tinted strip behind a solid chip.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        Color(0x1FFF875B),
                        Color(0x1CFF619E),
                        Color(0x1FFF49C5),
                    )
                )
            )
            .padding(start = 3.dp, top = 3.dp, end = 8.dp, bottom = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The chip is clipped before its gradient background so the solid colors keep the rounded
        // 4dp corners.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(
                    Brush.linearGradient(
                        listOf(
                            Color(0xFFFF875B),
                            Color(0xFFFF619E),
                            Color(0xFFFF49C5),
                        )
                    )
                )
                .padding(horizontal = 4.dp, vertical = 1.dp)
        ) {
            Text(text = "限免积分", fontSize = 10.sp, color = Color(0xFFFFFFFF))
        }
        // The 6dp start padding separates this note from the chip; its color sits in the same warm
        // range as the gradients.
        Text(
            text = "模型调用限免 · 技能调用正常计费",
            modifier = Modifier.padding(start = 6.dp),
            fontSize = 11.sp,
            color = Color(0xFFFF6C64),
        )
    }
}
