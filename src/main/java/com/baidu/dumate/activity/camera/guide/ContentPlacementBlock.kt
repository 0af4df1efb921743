package com.baidu.dumate.activity.camera.guide

import androidx.compose.ui.layout.Placeable

/**
 * 自顶向下排布主体内容与关闭按钮。
 *
 * @param blockPlaceable 顶部内容
 * @param width 可用宽度
 * @param blockTop 顶部偏移
 * @param closePlaceable 关闭按钮
 * @param gapPx 内容与按钮垂直间距
 */
class ContentPlacementBlock(
    private val blockPlaceable: Placeable,
    private val width: Int,
    private val blockTop: Int,
    private val closePlaceable: Placeable,
    private val gapPx: Int
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) = with(scope) {
        // Both children are centred horizontally; the button sits gapPx below the block, e.g. top
        // 100, height 300, gap 24 gives y 424.
        blockPlaceable.place(x = (width - blockPlaceable.width) / 2, y = blockTop)
        closePlaceable.place(
            x = (width - closePlaceable.width) / 2,
            y = blockTop + blockPlaceable.height + gapPx
        )
    }
}
