/*
 * Decodes only the rect region of the image at uri through CropDecoder, using meta and target; any
 * Throwable thrown while decoding is swallowed and returned as a null bitmap.
 */
package com.baidu.dumate.activity

import android.graphics.Bitmap
import android.net.Uri
import com.baidu.dumate.activity.camera.crop.CropDecoder
import com.baidu.dumate.activity.camera.crop.CropRect

class CropBitmapCoroutine(
    private val activity: DumateCameraActivity,
    private val uri: Uri,
    private val meta: CropDecoder.ImageMeta,
    private val rect: CropRect,
    private val target: Int,
) {
    suspend operator fun invoke(): Bitmap? {
        return runCatching {
            CropDecoder.decodeCropped(activity, uri, meta, rect, target)
        }.getOrNull()
    }
}
