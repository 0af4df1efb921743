package com.baidu.dumate.conversation.ui.preview

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One viewable image. */
@Parcelize
data class ImageViewerItem(
    val id: String,
    val filename: String,
    val url: String
) : Parcelable
