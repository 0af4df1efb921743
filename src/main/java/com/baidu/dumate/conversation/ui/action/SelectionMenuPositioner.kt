/*
 * Computes where a floating selection menu goes. It picks a side from where the selection lies
 * among the thirds of the visible area, and moves to the opposite side if the menu does not fit.
 * It then clamps the top-left corner inside the visible area less a margin. Plain integer boxes
 * keep it free of Android types.
 */
package com.baidu.dumate.conversation.ui.action

/**
 * 计算自定义文本选择菜单的显示位置。
 * 纯函数，无 Android 依赖。
 */
object SelectionMenuPositioner {

    /** 轴对齐矩形 */
    data class Box(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        val height: Int get() = bottom - top
        val centerX: Int get() = (left + right) / 2
        val centerY: Int get() = (top + bottom) / 2
    }

    /** 菜单放置方向 */
    enum class Direction {
        /** 菜单在选中内容下方 */
        BELOW,
        /** 菜单在选中内容上方 */
        ABOVE,
        /** 上下都不合适时居中放置 */
        CENTER
    }

    /** 计算结果 */
    data class Placement(
        val x: Int,
        val y: Int,
        val direction: Direction
    )

    /**
     * 计算菜单左上角坐标与放置方向。
     *
     * @param selection     选中内容区域
     * @param visible       可见输出区域
     * @param menuWidth     菜单容器实际宽度（px）
     * @param menuHeight    菜单容器实际高度（px）
     * @param gapPx         菜单与选中内容的间距（px）
     * @param marginPx      菜单距可见区域边缘的最小间距（px）
     */
    fun computePlacement(
        selection: Box,
        visible: Box,
        menuWidth: Int,
        menuHeight: Int,
        gapPx: Int,
        marginPx: Int
    ): Placement {
        val upperThird = visible.top + visible.height / 3
        val lowerThird = visible.top + visible.height * 2 / 3

        /**
         * Example: a visible area of 0..900 puts the thirds at 300 and 600. A selection of
         * 100..500 gives BELOW, 350..800 gives ABOVE, and 200..700 gives CENTER.
         */
        val direction = when {
            selection.top <= upperThird && selection.bottom <= lowerThird -> Direction.BELOW
            selection.top > upperThird -> Direction.ABOVE
            else -> Direction.CENTER
        }

        val rawY = when (direction) {
            Direction.BELOW -> selection.bottom + gapPx
            Direction.ABOVE -> selection.top - gapPx - menuHeight
            Direction.CENTER -> selection.centerY - menuHeight / 2
        }

        // 边界处理：BELOW 放不下时回退 ABOVE；ABOVE 放不下时回退 BELOW；最后夹到可见区域
        val minY = visible.top + marginPx
        /**
         * Raised to minY so coerceIn gets a valid range even when the menu is taller than the
         * area; the menu then pins to the top margin.
         */
        val maxY = (visible.bottom - menuHeight - marginPx).coerceAtLeast(minY)
        /**
         * The returned direction stays the one picked above even when y switches to the other
         * side.
         */
        val y = when (direction) {
            Direction.BELOW -> if (rawY > maxY) selection.top - gapPx - menuHeight else rawY
            Direction.ABOVE -> if (rawY < minY) selection.bottom + gapPx else rawY
            Direction.CENTER -> rawY
        }.coerceIn(minY, maxY)

        val minX = visible.left + marginPx
        val maxX = (visible.right - menuWidth - marginPx).coerceAtLeast(minX)
        /**
         * Centred horizontally on the selection, then clamped between the left and right margins
         * in the same way.
         */
        val rawX = selection.centerX - menuWidth / 2
        val x = rawX.coerceIn(minX, maxX)

        return Placement(x, y, direction)
    }
}
