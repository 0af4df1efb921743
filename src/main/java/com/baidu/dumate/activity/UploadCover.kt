package com.baidu.dumate.activity

import app.dialog.DaziLogger
import java.util.concurrent.CancellationException

/** uploadCover：失败记日志并返回 null；CancellationException 透传。 */
suspend fun uploadCover(activity: PublishActivity): String? = try {
    fetchSessionTitle(activity)
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    DaziLogger.error("DaziMomentPublish", "upload cover failed: ${e.message}")
    null
}
