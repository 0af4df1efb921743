/*
 * Writes the pasted text to a file on the IO dispatcher, then adds the resulting attachment to the
 * chat input and to the active delegate, and reports the outcome through onComplete.
 */
package com.baidu.dumate.activity

import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 长文本转附件：切到 IO 线程写文件，再把附件注入输入框和当前会话。 */
class AttachLongTextJob(
    private val onComplete: (Boolean) -> Unit,
    private val activity: DuMateChatActivity,
    private val fileName: String,
    private val content: String,
) {
    suspend fun run() {
        val item = withContext(Dispatchers.IO) {
            WriteTextFileJob(
                activity = activity,
                fileName = fileName,
                content = content,
            ).write()
        }
        // A null item means the write failed, so nothing is attached and onComplete(false) runs
        // before the toast.
        if (item == null) {
            onComplete(false)
            ToastUtils.showText("\u6587\u672c\u9644\u4ef6\u751f\u6210\u5931\u8d25")
            return
        }
        activity.inputView.addFileAttachments(listOf(item))
        activity.activeDelegate.attach(item)
        onComplete(true)
    }
}
