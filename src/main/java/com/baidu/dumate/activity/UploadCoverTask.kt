package com.baidu.dumate.activity

import android.net.Uri
import com.baidu.dumate.bos.BosUploader
import java.util.UUID

internal class UploadCoverTask(
    private val activity: PublishActivity,
    private val uri: Uri,
) {
    /**
     * A fresh UUID gives every upload its own cover object key.
     */
    suspend fun run(): String {
        // The third parameter keeps its default; progress updates are ignored.
        val r = BosUploader(activity.contentResolver).uploadFile(
            uri,
            "cover/${UUID.randomUUID()}.jpg",
        ) { }
        // Result reads as bos:/<bucket>/<objectKey>, for example bos:/b/cover/<uuid>.jpg.
        return "bos:/${r.bucket}/${r.objectKey}"
    }
}
