/*
 * Parcelable bundle of viewer items and the starting index.
 */
package com.baidu.dumate.conversation.ui.preview

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Arguments passed to the full-screen viewer. */
@Parcelize
data class ImageViewerArgs(
    val items: List<ImageViewerItem>,
    val initialIndex: Int = 0
) : Parcelable {
    /**
     * Clamps the index into range, so index 5 with 3 items yields the item at index 2. An empty
     * list yields null.
     */
    val current: ImageViewerItem?
        get() = items.getOrNull(initialIndex.coerceIn(0, items.lastIndex.coerceAtLeast(0)))
}
