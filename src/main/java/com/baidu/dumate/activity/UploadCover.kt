/*
 * Runs UploadCoverTask on the URI, logging and returning null for any failure except cancellation.
 */
package com.baidu.dumate.activity

import android.net.Uri
import app.dialog.DaziLogger
import java.util.concurrent.CancellationException

/** uploadCover：上传封面，返回其存储路径（bos:/<bucket>/<objectKey>）；失败记日志并返回 null；CancellationException 透传。 */
suspend fun uploadCover(activity: PublishActivity, uri: Uri): String? = try {
    UploadCoverTask(activity, uri).run()
} catch (e: CancellationException) {
    // On the JVM, kotlinx coroutine cancellation uses this same class, so cancellation still
    // propagates.
    throw e
} catch (e: Exception) {
    DaziLogger.error("DaziMomentPublish", "upload cover failed: ${e.message}")
    null
}
