/*
 * Uploads the demo's object id under the current session id and returns the request's string
 * result.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.guide.RecognitionDemo
import com.baidu.dumate.request.FileUploadRequest

/**
 * 上传示例图对应的文件；任何错误下返回 null。
 */
internal suspend fun DumateCameraActivity.uploadRecognitionDemo(demo: RecognitionDemo): String? {
    // runCatching also catches CancellationException, so a cancelled upload yields null as well.
    return runCatching {
        FileUploadRequest().uploadFile(demo.objectId, currentSessionId())
    }.getOrNull()
}
