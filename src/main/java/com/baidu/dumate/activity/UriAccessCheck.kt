/*
 * Wraps one compress-and-write from uri to target in a suspend check.
 */
package com.baidu.dumate.activity

import android.net.Uri
import com.baidu.dumate.activity.camera.CameraImageHelper

/** 把 uri 的图片写入 target，出错时返回 false */
class UriAccessCheck(
    private val activity: DumateCameraActivity,
    private val uri: Uri,
    private val target: Uri,
) {
    suspend fun check(): Boolean {
        // getOrDefault keeps the helper's own Boolean when it returns normally; only a thrown
        // error becomes false.
        return runCatching {
            CameraImageHelper.compressUriToUri(activity, uri, target)
        }.getOrDefault(false)
    }
}
