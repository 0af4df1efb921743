/*
 * A stateless singleton callback that logs one info line under the VoiceInput tag for each
 * uploaded audio path.
 */
package com.baidu.dumate.activity

import com.baidu.tzeditor.base.utils.AppLogger

// ASR 音频上传后记录文件 path
internal object AsrUploadLogger : Function1<String, Unit> {
    override fun invoke(path: String) {
        AppLogger.info("VoiceInput", "asr audio uploaded: $path")
    }
}
