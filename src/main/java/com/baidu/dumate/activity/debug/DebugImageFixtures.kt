/*
 * Supplies fixed ImageViewerItem samples and wraps them in ImageViewerArgs for two debug entry
 * points of the image viewer.
 */
package com.baidu.dumate.activity.debug

import com.baidu.dumate.conversation.ui.preview.ImageViewerArgs
import com.baidu.dumate.conversation.ui.preview.ImageViewerItem

/**
 * 图片查看器 Debug 样本：覆盖横 / 竖 / 方 / 超宽 / 竖长几种比例，
 * 另有一张空文件名和一张不可用的图片，用于验证失败态表现。
 */
object DebugImageFixtures {
    /**
     * Order matters here. getAllArgs opens at index 0, the landscape sample, and getSingleArgs
     * takes index 1, so inserting or reordering entries changes which image each path shows.
     */
    val items: List<ImageViewerItem> = listOf(
        ImageViewerItem(
            id = "debug_landscape",
            filename = "landscape_1600x900.jpg",
            url = "https://picsum.photos/id/1015/1600/900",
        ),
        ImageViewerItem(
            id = "debug_portrait",
            filename = "portrait_900x1600.jpg",
            url = "https://picsum.photos/id/1025/900/1600",
        ),
        ImageViewerItem(
            id = "debug_square",
            filename = "square_1200x1200.jpg",
            url = "https://picsum.photos/id/1043/1200/1200",
        ),
        ImageViewerItem(
            id = "debug_ultrawide",
            filename = "ultrawide_2400x600.jpg",
            url = "https://picsum.photos/id/1039/2400/600",
        ),
        ImageViewerItem(
            id = "debug_tall",
            filename = "tall_600x2400.jpg",
            url = "https://picsum.photos/id/1069/600/2400",
        ),
        ImageViewerItem(
            // filename 留空
            id = "debug_no_filename",
            filename = "",
            url = "https://picsum.photos/id/1080/1400/1050",
        ),
        ImageViewerItem(
            // 故意填错的 picsum ID，图片不可用
            id = "debug_broken",
            filename = "broken_unavailable.jpg",
            url = "https://picsum.photos/id/999999/800/800",
        ),
    )

    /**
     * The whole list is passed with initialIndex 0, so paging reaches every sample, including the
     * empty-filename and unavailable ones.
     */
    fun getAllArgs(): ImageViewerArgs = ImageViewerArgs(
        items = items,
        initialIndex = 0,
    )

    /** 只含竖图一张。 */
    fun getSingleArgs(): ImageViewerArgs = ImageViewerArgs(
        items = listOf(items[1]),
        initialIndex = 0,
    )
}
