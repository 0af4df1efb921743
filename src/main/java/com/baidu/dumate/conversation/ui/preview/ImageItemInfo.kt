/*
 * Parcelable adapter that exposes a stored image URL and optional bounds through IThumbViewInfo
 * and reports no video URL.
 */
package com.baidu.dumate.conversation.ui.preview

import android.graphics.Rect
import android.os.Parcelable
import com.baidu.haokan.photoview.enitity.IThumbViewInfo
import kotlinx.parcelize.Parcelize

/**
 * 图片预览项，实现 [IThumbViewInfo]。
 */
@Parcelize
class ImageItemInfo(
    private var url: String,
    private var bounds: Rect? = null
) : IThumbViewInfo, Parcelable {

    override fun getBounds(): Rect? = bounds

    override fun getUrl(): String? = url

    /**
     * Always null, so this type carries no video source.
     */
    override fun getVideoUrl(): String? = null
}
