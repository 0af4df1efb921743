/*
 * Glide target that writes one viewer image's load result into Compose state owned by the caller.
 * A ready bitmap is stored, the state becomes Success, and a duration is reported from whatever
 * startTime holds at that moment. A clear drops the bitmap and returns to Loading, and a failure
 * sets Error and logs the URL.
 */
package com.baidu.dumate.conversation.ui.preview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ImageViewerLoadTarget(
    private val item: ImageViewerItem,
    private val bitmapState: MutableState<Bitmap?>,
    private val loadState: MutableState<ImageViewerLoadState>,
    private val startTime: MutableLongState
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        writeBitmapState(bitmapState, resource)
        writeLoadState(loadState, ImageViewerLoadState.Success)
        ViewerTraceReporter.reportDuration(
            subtype = "viewer_load_success",
            startedAt = readLongState(startTime),
            data = mapOf("file" to item.filename)
        )
    }

    /**
     * Glide calls this when the request is cleared, so the stored bitmap reference is released
     * here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        writeBitmapState(bitmapState, null)
        writeLoadState(loadState, ImageViewerLoadState.Loading)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        writeLoadState(loadState, ImageViewerLoadState.Error)
        ViewerTraceReporter.logAnomaly("viewer_load_failed", "url=${item.url}")
    }
}
