/*
 * Handles an image picked from the album: probes its metadata on the IO dispatcher, rejects
 * unreadable images with a toast, then sends it either to cropping or straight to opening, based
 * on its upright size.
 */
package com.baidu.dumate.activity

import android.net.Uri
import com.baidu.dumate.activity.camera.PhotoTraceLogger
import com.baidu.dumate.activity.camera.SegmentHelper
import com.baidu.dumate.activity.camera.crop.CropDecoder
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.UbcLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理相册选中的 Uri：在 IO 线程读取图片信息后判定是否需裁剪，需要则进裁剪页，无需则直接解码。
 */
internal suspend fun DumateCameraActivity.processPickedUri(uri: Uri) {
    // withContext resumes on the caller's context afterwards, so the toast and page changes below
    // run where the caller runs.
    val meta = withContext(Dispatchers.IO) { CropDecoder.probeImageMeta(this@processPickedUri, uri) }
    // A null result ends processing here; nothing is reported or logged.
    if (meta == null) {
        ToastUtils.showText("\u6682\u4e0d\u652f\u6301\u8be5\u56fe\u7247\u683c\u5f0f\uff0c\u8bf7\u6362\u4e00\u5f20")
        return
    }
    // The decision uses the upright dimensions, not the raw width and height.
    val needsCrop = SegmentHelper.isShortSideTooSmallAfterScale(meta.uprightWidth, meta.uprightHeight)
    // The cut decision is reported with source "album" before either branch runs.
    UbcLogger.instance.reportInvokeCut(needsCrop, "album")
    PhotoTraceLogger.logStage(
        "album_picked",
        "uri=$uri w=${meta.width} h=${meta.height} orientation=${meta.orientation} " +
            "uprightW=${meta.uprightWidth} uprightH=${meta.uprightHeight} mime=${meta.mimeType} " +
            "shortEdgeAfterFit=${SegmentHelper.scaledMinSide(meta.uprightWidth, meta.uprightHeight)} " +
            "needsCrop=$needsCrop"
    )
    if (needsCrop) {
        cropPickedImage(uri, meta)
    } else {
        openPickedImage(uri)
    }
}
