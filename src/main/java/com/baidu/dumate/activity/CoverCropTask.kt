/*
 * Crops a region of a source image into a new JPEG in the activity's cache directory and returns
 * that file's Uri. It returns null if probing the metadata, decoding the crop or compressing the
 * bitmap fails.
 */
package com.baidu.dumate.activity

import android.net.Uri
import com.baidu.dumate.activity.camera.CameraImageHelper
import com.baidu.dumate.activity.camera.crop.CropDecoder
import com.baidu.dumate.activity.camera.crop.CropRect
import java.io.File

private class CoverCropTask(
    private val activity: PublishActivity,
    private val source: Uri,
    private val rect: IntArray,
) {
    suspend fun run(): Uri? {
        val meta = CropDecoder.probeImageMeta(activity, source) ?: return null
        // rect needs at least four entries, passed in order to CropRect; fewer throws.
        val cropRect = CropRect(rect[0], rect[1], rect[2], rect[3])
        // Decodes only the region given by cropRect, using the probed metadata; 1080 is passed to
        // the decoder as given.
        val bitmap = CropDecoder.decodeCropped(activity, source, meta, cropRect, 1080)
            ?: return null
        // The millisecond timestamp in the name keeps each crop from overwriting earlier ones in
        // the cache.
        val target = Uri.fromFile(
            File(activity.cacheDir, "cover_crop_${System.currentTimeMillis()}.jpg")
        )
        return if (CameraImageHelper.compressBitmapToUri(activity, bitmap, target)) target else null
    }
}
