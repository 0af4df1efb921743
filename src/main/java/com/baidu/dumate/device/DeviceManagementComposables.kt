/*
 * Supplies the device list's row content as composable lambdas with a LazyItemScope receiver, for
 * a caller to hand to lazy list items. The three pieces are a 16dp gap, a section heading followed
 * by 12dp of space, and a 40dp white rounded placeholder for an empty list. None of them reads any
 * state, so their output depends only on where the caller places them.
 */
package com.baidu.dumate.device

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 设备管理页面列表项内容。
 */
object DeviceManagementComposables {

    /** 列表项间距（item: spacer） */
    fun getSpacerContent(): (@Composable LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    /** 本地电脑工作区分组标题（item: title） */
    fun getTitleContent(): (@Composable LazyItemScope.() -> Unit) = {
        Text(
            text = "\u672C\u5730\u7535\u8111\u5DE5\u4F5C\u533A",
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = Color(0xFF495366),
            lineHeight = 22.sp,
        )
        Spacer(modifier = Modifier.height(12.dp))
    }

    /** 空状态占位（item: empty） */
    fun getEmptyContent(): (@Composable LazyItemScope.() -> Unit) = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFFFFFFFF)),
            contentAlignment = Alignment.Center,
        ) {
            // The Box centres this text inside the full-width 40dp strip. The clip is applied
            // before the background, so the white fill is drawn inside the 16dp rounded corners
            // instead of as a square.
            Text(
                text = "\u6682\u65e0\u8bbe\u5907",
                fontSize = 12.sp,
                color = Color(0xFF818999),
            )
        }
    }
}
